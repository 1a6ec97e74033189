package listener;

/**
 * Second row listener that the list adapters keep for their callers.
 */
public interface ItemEventListener {
}
