/*
 * Implementers react to drags in the channel editor. Each callback receives a pair of list
 * positions that describes the move.
 */
package drag;

/**
 * Channel editing callbacks: a selected channel moved, or a channel moved between the selected and
 * unselected lists.
 */
public interface ItemMoveCallback {
    void onItemMove(int fromPosition, int toPosition);

    void onChannelSelected(int fromPosition, int toPosition);

    void onChannelUnselected(int currentPosition, int lastPosition);
}
