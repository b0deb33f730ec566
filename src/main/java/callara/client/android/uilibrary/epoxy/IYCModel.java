package callara.client.android.uilibrary.epoxy;

/**
 * An adapter model that carries one data item.
 */
public interface IYCModel<T> {

    T getData();

    /**
     * True when the model is rebound with a payload rather than in full.
     */
    boolean needPayload();
}
