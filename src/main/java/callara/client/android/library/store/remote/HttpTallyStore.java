/*
 * Declares the tally-book calls routed through TallyHttpProtocol: a grouped summary report, a
 * paged list, adding, updating and deleting entries, and adding, listing and deleting categories.
 * Money and times go as longs, so amounts and timestamps must be whole numbers by the time they
 * reach these methods.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.TallyBean;
import callara.client.android.library.bean.TallyCategoryBean;
import callara.client.android.library.bean.TallyCategoryListBean;
import callara.client.android.library.bean.TallyListBean;
import callara.client.android.library.bean.TallyReportListBean;
import callara.client.android.library.http.protocol.TallyHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Server calls of Tally, routed by HttpStoreManager through TallyHttpProtocol. Each throws an
 * HttpException (a ClientException) when the call fails.
 */
public interface HttpTallyStore {

    @ProtocolClazz(TallyHttpProtocol.class)
    TallyReportListBean summaryReport(@ProtocolTag String tag, @ProtocolParam(name = "groupBy") String groupBy);

    /**
     * Order is pageSize, createTime, pageNum. Both page arguments are ints, so listTallybook(tag,
     * 1, t, 20) compiles yet sends pageSize 1 and pageNum 20.
     */
    @ProtocolClazz(TallyHttpProtocol.class)
    TallyListBean listTallybook(@ProtocolTag String tag, @ProtocolParam(name = "pageSize") int pageSize, @ProtocolParam(name = "createTime") long createTime, @ProtocolParam(name = "pageNum") int pageNum);

    @ProtocolClazz(TallyHttpProtocol.class)
    Boolean delTally(@ProtocolTag String tag, @ProtocolParam(name = "tallybookId") long tallybookId);

    @ProtocolClazz(TallyHttpProtocol.class)
    TallyCategoryBean addCategory(@ProtocolTag String tag, @ProtocolParam(name = "name") String name);

    @ProtocolClazz(TallyHttpProtocol.class)
    TallyCategoryListBean categoryList(@ProtocolTag String tag);

    /**
     * Takes addTally's arguments in the same order, with tallybookId put first; categoryId and
     * money are adjacent longs, so swapping them compiles.
     */
    @ProtocolClazz(TallyHttpProtocol.class)
    Boolean updateTally(@ProtocolTag String tag, @ProtocolParam(name = "tallybookId") long tallybookId, @ProtocolParam(name = "createTime") long createTime, @ProtocolParam(name = "categoryId") long categoryId, @ProtocolParam(name = "money") long money, @ProtocolParam(name = "content") String content, @ProtocolParam(name = "url") String url);

    @ProtocolClazz(TallyHttpProtocol.class)
    TallyBean addTally(@ProtocolTag String tag, @ProtocolParam(name = "createTime") long createTime, @ProtocolParam(name = "categoryId") long categoryId, @ProtocolParam(name = "money") long money, @ProtocolParam(name = "content") String content, @ProtocolParam(name = "url") String url);

    /**
     * The key here is tallyCategoryId, not the categoryId that addTally and updateTally send.
     */
    @ProtocolClazz(TallyHttpProtocol.class)
    Boolean delCategory(@ProtocolTag String tag, @ProtocolParam(name = "tallyCategoryId") long tallyCategoryId);
}
