/**
 * Receives input events with a flags byte, and takes a priority value.
 */
interface EventSink {
   void dispatch(byte flags, InputEvent event);

   void setPriority(int priority);
}
