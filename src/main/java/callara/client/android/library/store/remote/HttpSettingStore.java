/*
 * Declares the theme calls routed through SettingHttpProtocol: two paged theme lists and an
 * exchange call keyed on themeId and consumeCount.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.http.bean.ExchangeBean;
import callara.client.android.library.http.bean.GetThemeList;
import callara.client.android.library.http.protocol.SettingHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Server calls of Setting, routed by HttpStoreManager through SettingHttpProtocol. Each throws an
 * HttpException (a ClientException) when the call fails.
 */
public interface HttpSettingStore {

    /**
     * pageNum is a long while pageSize is an int; getMyList pages the same way and returns the
     * same GetThemeList type.
     */
    @ProtocolClazz(SettingHttpProtocol.class)
    GetThemeList getThemeList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") long pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    @ProtocolClazz(SettingHttpProtocol.class)
    GetThemeList getMyList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") long pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * consumeCount is an int beside the long themeId, and the result is an ExchangeBean rather
     * than a Boolean.
     */
    @ProtocolClazz(SettingHttpProtocol.class)
    ExchangeBean exChange(@ProtocolTag String tag, @ProtocolParam(name = "themeId") long themeId, @ProtocolParam(name = "consumeCount") int consumeCount);
}
