package callara.client.android.library.exception;

import callara.client.android.exception.ClientException;

/**
 * The device offers no way to read the location.
 */
public class NoSupportLocationException extends ClientException {
}
