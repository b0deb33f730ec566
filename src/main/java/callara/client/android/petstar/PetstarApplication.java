package callara.client.android.petstar;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * The Application the manifest names. Tinker loads any installed patch first, then creates
 * ProxyApplication and hands it the application's lifecycle.
 */
public class PetstarApplication extends TinkerApplication {

    public PetstarApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "callara.client.android.petstar.ProxyApplication");
    }
}
