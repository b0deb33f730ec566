package callara.client.android.library.bean;

/**
 * Upload credentials for one file
 */
public class GetUploadTokenBean {
    /**
     * Key of the file in the storage
     */
    public String fileId;
    public String token;
    /**
     * Address of the file once uploaded
     */
    public String url;
}
