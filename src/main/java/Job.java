/**
 * Node that runs its Runnable when execute is called and does nothing if none is set.
 */
final class Job extends ResourceBase {
    Runnable action;

    final void execute(int guard) {
        if (action != null) {
            action.run();
        }
    }
}
