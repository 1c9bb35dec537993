/**
 * ResourceBase subclass carrying a single Drawable reference.
 */
final class HandlerHolder extends ResourceBase {

	Drawable handler;

}
