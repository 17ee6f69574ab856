package eco.app.common;

/**
 * Result of a background job (e-book download, DRM unpacking) handed back to the screen that
 * started it.
 */
public interface SimpleApiCallback {
	void onResult(boolean isSuccess, String message);
}
