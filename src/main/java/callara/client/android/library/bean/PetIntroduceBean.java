package callara.client.android.library.bean;

/**
 * The introduction page of a breed.
 */
public class PetIntroduceBean {

    public String introduceUrl;
}
