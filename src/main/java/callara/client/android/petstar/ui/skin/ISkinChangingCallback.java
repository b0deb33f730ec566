/*
 * Hooks for a skin change's start, success and failure; the shared default instance ignores all
 * three and stands in for a null callback.
 */
package callara.client.android.petstar.ui.skin;

public interface ISkinChangingCallback {
    DefaultSkinChangingCallback DEFAULT_SKIN_CHANGING_CALLBACK =
            new DefaultSkinChangingCallback();

    void onStart();

    void onComplete();

    void onError(Exception e);

    class DefaultSkinChangingCallback implements ISkinChangingCallback {
        @Override
        public void onStart() {

        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onError(Exception e) {

        }
    }
}
