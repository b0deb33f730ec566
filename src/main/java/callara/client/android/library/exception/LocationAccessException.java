package callara.client.android.library.exception;

import callara.client.android.exception.ClientException;

/**
 * The location could not be read because access to it was refused.
 */
public class LocationAccessException extends ClientException {
}
