package callara.client.android.library.bean;

import java.io.File;

/**
 * An uploaded file and its url.
 */
public class UploadFileResultBean {

    public File uploadFile;
    public String url;
}
