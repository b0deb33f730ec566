/*
 * Parses an app-link string into a CommandRouter.Op by hand. It checks the scheme without regard
 * to case, splits off the query and fragment, and takes the first path segment as the handler and
 * everything after its slash as the command. Each query name and value is URL-decoded into an
 * insertion-ordered map. Input that lacks the scheme, a handler or a command raises
 * DriverException.
 */
package callara.client.android.commandrouter.driver;

import callara.client.android.commandrouter.CommandRouter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads commands written as app links: "youchong://HANDLER/COMMAND?name=value&...". The command
 * is the rest of the path after the handler; parameter values are URL-decoded.
 */
public class UriDriver {

    private static final String SCHEME = "youchong://";

    /**
     * The Op of the link. Throws DriverException for anything that is not such a link.
     */
    public CommandRouter.Op parse(String uri) throws DriverException {
        if (uri == null || !uri.regionMatches(true, 0, SCHEME, 0, SCHEME.length())) {
            throw new DriverException("Not a " + SCHEME + " link", new Object[]{uri});
        }
        String rest = uri.substring(SCHEME.length());
        String query = null;
        int queryStart = rest.indexOf('?');
        if (queryStart >= 0) {
            query = rest.substring(queryStart + 1);
            rest = rest.substring(0, queryStart);
        }
        // The fragment is searched only in the part that comes last: the query if there is one,
        // else the path. Example: "h/c?a=1#x" keeps the query "a=1".
        int fragment = query != null ? query.indexOf('#') : rest.indexOf('#');
        if (fragment >= 0) {
            if (query != null) {
                query = query.substring(0, fragment);
            } else {
                rest = rest.substring(0, fragment);
            }
        }
        int slash = rest.indexOf('/');
        String handler = slash >= 0 ? rest.substring(0, slash) : rest;
        // The command may hold further slashes: "h/a/b/" gives handler "h" and, once trailing
        // slashes are stripped, command "a/b".
        String command = slash >= 0 ? rest.substring(slash + 1) : "";
        while (command.endsWith("/")) {
            command = command.substring(0, command.length() - 1);
        }
        if (handler.length() == 0 || command.length() == 0) {
            throw new DriverException("No handler or command in link", new Object[]{uri});
        }

        Map<String, String> params = new LinkedHashMap<>();
        if (query != null && query.length() > 0) {
            for (String pair : query.split("&")) {
                if (pair.length() == 0) {
                    continue;
                }
                int equals = pair.indexOf('=');
                String name = decode(equals >= 0 ? pair.substring(0, equals) : pair);
                // A name without "=" maps to an empty string, and a repeated name keeps its last
                // value: "a=1&a=2" gives a=2.
                String value = equals >= 0 ? decode(pair.substring(equals + 1)) : "";
                params.put(name, value);
            }
        }
        return new CommandRouter.Op(handler, command, params);
    }

    private static String decode(String text) {
        try {
            // URLDecoder also turns "+" into a space.
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // not valid percent-encoding: taken as it stands
            return text;
        }
    }
}
