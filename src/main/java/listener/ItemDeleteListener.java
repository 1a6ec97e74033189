/*
 * Single callback that receives the adapter position of the row to remove.
 */
package listener;

/**
 * Told by the list adapters when a row's delete button is tapped.
 */
public interface ItemDeleteListener {
    void onDelete(int position);
}
