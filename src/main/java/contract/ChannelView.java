package contract;

/**
 * The view HomePresenter works for: the home screen with its channel tabs.
 */
public interface ChannelView {
}
