/*
 * Collects a driver, handler objects and type converters, then turns them into the lookup tables
 * CommandRouter routes by: handler alias to handler, and handler alias to command alias to Method.
 * Each command method is checked at build time, so routing can rely on every parameter having an
 * alias and a converter. Handlers are processed in the order they were added, and a later handler
 * or method with the same alias replaces the earlier one in the maps. The router gets its own copy
 * of the converter map, so converters added after build do not reach it.
 */
package callara.client.android.commandrouter;

import callara.client.android.commandrouter.annotation.CommandAlias;
import callara.client.android.commandrouter.annotation.HandlerAlias;
import callara.client.android.commandrouter.converter.BooleanConverter;
import callara.client.android.commandrouter.converter.FloatConverter;
import callara.client.android.commandrouter.converter.IntegerConverter;
import callara.client.android.commandrouter.converter.LongConverter;
import callara.client.android.commandrouter.converter.StringConverter;
import callara.client.android.commandrouter.converter.ValueConverter;
import callara.client.android.commandrouter.driver.UriDriver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sets up a CommandRouter: its driver, its handlers and the converters for the handler methods'
 * parameter types.
 */
public class CommandRouterBuilder {

    private UriDriver mDriver;
    private final List<CommandHandler> mHandlers = new ArrayList<>();
    /**
     * Keyed by the exact parameter Class; int.class and Integer.class are different keys, so
     * primitives and wrappers each need an entry.
     */
    private final Map<Class<?>, ValueConverter> mConverters = new HashMap<>();

    public CommandRouterBuilder setDriver(UriDriver driver) {
        mDriver = driver;
        return this;
    }

    public CommandRouterBuilder addCommandHandler(CommandHandler commandHandler) {
        mHandlers.add(commandHandler);
        return this;
    }

    /**
     * Converters for String, int/Integer, long/Long, float/Float and boolean/Boolean parameters.
     */
    public CommandRouterBuilder addGeneralValueConverters() {
        // One converter instance serves both the primitive key and the wrapper key of its type.
        IntegerConverter integerConverter = new IntegerConverter();
        LongConverter longConverter = new LongConverter();
        FloatConverter floatConverter = new FloatConverter();
        BooleanConverter booleanConverter = new BooleanConverter();
        mConverters.put(String.class, new StringConverter());
        mConverters.put(int.class, integerConverter);
        mConverters.put(Integer.class, integerConverter);
        mConverters.put(long.class, longConverter);
        mConverters.put(Long.class, longConverter);
        mConverters.put(float.class, floatConverter);
        mConverters.put(Float.class, floatConverter);
        mConverters.put(boolean.class, booleanConverter);
        mConverters.put(Boolean.class, booleanConverter);
        return this;
    }

    /**
     * Collects the handlers' command methods. Throws CommandInvalidException for a handler
     * without @HandlerAlias, or a command method that does not take the handler object first
     * followed only by @ParamAlias parameters of a type a converter was added for.
     */
    public CommandRouter build() {
        // The driver is required, and its absence is reported before any handler is examined.
        if (mDriver == null) {
            throw new CommandRouterException("No driver set");
        }
        Map<String, CommandHandler> handlers = new HashMap<>();
        Map<String, Map<String, Method>> commands = new HashMap<>();
        for (CommandHandler handler : mHandlers) {
            // Looked up on the runtime class; HandlerAlias is not @Inherited, so an alias on a
            // superclass alone does not count.
            HandlerAlias handlerAlias = handler.getClass().getAnnotation(HandlerAlias.class);
            if (handlerAlias == null) {
                throw new CommandInvalidException("Handler without @HandlerAlias", handler, null);
            }
            Map<String, Method> methods = new HashMap<>();
            // getMethods returns only public methods, inherited ones included, so a non-public
            // method marked @CommandAlias is silently skipped.
            for (Method method : handler.getClass().getMethods()) {
                CommandAlias commandAlias = method.getAnnotation(CommandAlias.class);
                if (commandAlias == null) {
                    continue;
                }
                checkMethod(handler, method);
                // Lets invoke succeed even when the handler class itself is not public and lives
                // in another package.
                method.setAccessible(true);
                methods.put(commandAlias.value(), method);
            }
            handlers.put(handlerAlias.value(), handler);
            // The command map is stored even when empty, so a handler with no command methods
            // still routes, but every command to it is unknown.
            commands.put(handlerAlias.value(), methods);
        }
        return new CommandRouter(mDriver, handlers, commands, new HashMap<>(mConverters));
    }

    private void checkMethod(CommandHandler handler, Method method) {
        Class<?>[] types = method.getParameterTypes();
        if (types.length == 0 || types[0] != Object.class) {
            throw new CommandInvalidException("The first parameter must be the Object handler object", handler, method);
        }
        for (int i = 1; i < types.length; i++) {
            if (CommandRouter.findParamAlias(method.getParameterAnnotations()[i]) == null) {
                throw new CommandInvalidException("Parameter " + i + " has no @ParamAlias", handler, method);
            }
            // The match is exact: adding only an Integer converter does not cover an int
            // parameter.
            if (!mConverters.containsKey(types[i])) {
                throw new CommandInvalidException("No converter for " + types[i].getName(), handler, method);
            }
        }
    }
}
