/**
 * Linked node holding a hash, index, priority, owner, and volatile status and value.
 */
public class GroupEntry {

    public volatile int status = 0;
    int hash;
    public volatile Object value;
    int index;
    public int priority;
    Object owner;
    GroupEntry next;

}
