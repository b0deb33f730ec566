package callara.client.android.petstar.ui.skin;

/**
 * Told by SkinManager after the skin was changed or removed.
 */
public interface ISkinChangedListener {
    void onSkinChanged();
}
