package fab;

/**
 * Told when a list scroll shows or hides the floating action button.
 */
public interface FabScrollCallback {

	void onShow();

	void onHide();
}
