/*
 * Declares the professional-side server calls as annotated interface methods. @ProtocolClazz names
 * the protocol class each call goes through, @ProtocolTag marks the first argument as the call's
 * tag, and @ProtocolParam gives the key name each further argument is labeled with. Results come
 * back as beans or boxed Booleans.
 */
package callara.client.android.library.store.remote;

import callara.client.android.library.bean.ProfessionalBean;
import callara.client.android.library.bean.TaskManagerBean;
import callara.client.android.library.http.bean.GetTaskListBean;
import callara.client.android.library.http.bean.ProfessionalAnserHistoryListBean;
import callara.client.android.library.http.bean.ProfessionalListBean;
import callara.client.android.library.http.protocol.ProfessionalHttpProtocol;
import callara.client.android.library.store.remote.core.ProtocolClazz;
import callara.client.android.library.store.remote.core.ProtocolParam;
import callara.client.android.library.store.remote.core.ProtocolTag;

/**
 * Server calls of Professional, routed by HttpStoreManager through ProfessionalHttpProtocol. Each throws an
 * HttpException (a ClientException) when the call fails.
 */
public interface HttpProfessionalStore {

    @ProtocolClazz(ProfessionalHttpProtocol.class)
    ProfessionalBean getProfessionalDetail(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid);

    /**
     * type is an int here, while setWork below sends its type as a String, so one value cannot be
     * passed to the other without conversion.
     */
    @ProtocolClazz(ProfessionalHttpProtocol.class)
    ProfessionalListBean getRecommendList(@ProtocolTag String tag, @ProtocolParam(name = "type") int type);

    @ProtocolClazz(ProfessionalHttpProtocol.class)
    TaskManagerBean getTaskManager(@ProtocolTag String tag);

    @ProtocolClazz(ProfessionalHttpProtocol.class)
    Boolean setWork(@ProtocolTag String tag, @ProtocolParam(name = "type") String type);

    /**
     * Sends only the tag, with nothing matching setWork's type argument.
     */
    @ProtocolClazz(ProfessionalHttpProtocol.class)
    Boolean setUnWork(@ProtocolTag String tag);

    @ProtocolClazz(ProfessionalHttpProtocol.class)
    Boolean giveUp(@ProtocolTag String tag, @ProtocolParam(name = "helpId") long helpId);

    @ProtocolClazz(ProfessionalHttpProtocol.class)
    ProfessionalAnserHistoryListBean getAnswerHistoryList(@ProtocolTag String tag, @ProtocolParam(name = "uid") long uid, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);

    /**
     * Pages by pageNum then pageSize, like getAnswerHistoryList but without a uid.
     */
    @ProtocolClazz(ProfessionalHttpProtocol.class)
    GetTaskListBean getTaskList(@ProtocolTag String tag, @ProtocolParam(name = "pageNum") int pageNum, @ProtocolParam(name = "pageSize") int pageSize);
}
