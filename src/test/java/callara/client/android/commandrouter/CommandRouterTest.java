/*
 * Builds one CommandRouter over a UriDriver with a single UserHandler and the general value
 * converters, sends it link strings, and reads the handler's recorded fields to see whether its
 * method ran and with which values. BrokenHandler is never added to that router; it only goes into
 * a separate builder, to check that building fails.
 */
package callara.client.android.commandrouter;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import callara.client.android.commandrouter.annotation.CommandAlias;
import callara.client.android.commandrouter.annotation.HandlerAlias;
import callara.client.android.commandrouter.annotation.ParamAlias;
import callara.client.android.commandrouter.driver.UriDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * App links are routed by "youchong://HANDLER/COMMAND?params" to the @CommandAlias method of the
 * @HandlerAlias handler, with the parameters converted to the method's types; a link the
 * router cannot run reports false and runs nothing (the callers then tell the user).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommandRouterTest {

    /**
     * Found by the host part of the link; calls counts the invocations, so the negative tests can
     * show that nothing ran.
     */
    @HandlerAlias("user")
    public static class UserHandler extends CommandHandler {
        int calls;
        Object sender;
        long uid;
        String callback;

        /**
         * The first parameter has no alias and gets whatever was passed as executeCommand's first
         * argument; the aliased ones are filled from the query parameters of the same name.
         */
        @CommandAlias("chat")
        public void chat(Object handlerObject, @ParamAlias("uid") long uid, @ParamAlias("callback") String callback) {
            calls++;
            this.sender = handlerObject;
            this.uid = uid;
            this.callback = callback;
        }
    }

    @HandlerAlias("pet")
    public static class BrokenHandler extends CommandHandler {
        @CommandAlias("info")
        public void info(Object handlerObject, long petId) {
        }
    }

    /**
     * JUnit creates a new instance for each test method, so every test gets a fresh handler and
     * router, and calls starts at zero.
     */
    private final UserHandler mHandler = new UserHandler();
    private final CommandRouter mRouter = new CommandRouterBuilder().setDriver(new UriDriver())
            .addCommandHandler(mHandler).addGeneralValueConverters().build();

    @Test
    public void routesALinkWithParametersToItsHandlerMethod() {
        // "42" is converted to the long parameter, and "show%20it" arrives URL-decoded as "show
        // it".
        assertTrue(mRouter.executeCommand("sender", "youchong://user/chat?uid=42&callback=show%20it"));

        assertEquals(1, mHandler.calls);
        assertEquals("sender", mHandler.sender);
        assertEquals(42L, mHandler.uid);
        assertEquals("show it", mHandler.callback);

        // A parameter the link leaves out gets its converter's value for nothing.
        assertTrue(mRouter.executeCommand(null, "youchong://user/chat?uid=7"));
        // The second call overwrites uid and leaves calls at 2.
        assertEquals(7L, mHandler.uid);
        assertNull(mHandler.callback);
    }

    @Test
    public void anUnknownCommandOrHandlerIsNotRun() {
        // Each of these links returns false: an unknown command under a known handler, an unknown
        // handler, and a different scheme.
        assertFalse(mRouter.executeCommand(null, "youchong://user/delete?uid=1"));
        assertFalse(mRouter.executeCommand(null, "youchong://shop/chat?uid=1"));
        assertFalse(mRouter.executeCommand(null, "http://user/chat?uid=1"));
        assertEquals(0, mHandler.calls);
    }

    @Test
    public void aParameterThatDoesNotConvertIsNotRun() {
        // Neither a non-numeric value nor a 20-digit number above Long.MAX_VALUE converts to long,
        // so the method is never invoked.
        assertFalse(mRouter.executeCommand(null, "youchong://user/chat?uid=abc"));
        assertFalse(mRouter.executeCommand(null, "youchong://user/chat?uid=99999999999999999999"));
        assertEquals(0, mHandler.calls);
    }

    /**
     * The exception has to come from building the router; no link is executed in this test.
     */
    @Test(expected = CommandInvalidException.class)
    public void aCommandParameterWithoutAliasIsRejectedWhenBuilding() {
        new CommandRouterBuilder().setDriver(new UriDriver()).addCommandHandler(new BrokenHandler())
                .addGeneralValueConverters().build();
    }
}
