package callara.client.android.commandrouter;

/**
 * Base of the classes that handle commands. A subclass is named by @HandlerAlias; each of its
 * public methods named by @CommandAlias handles one command. Such a method takes the handler
 * object passed to CommandRouter.executeCommand first, then one parameter per command parameter,
 * each named by @ParamAlias and converted from the command's text by the router's converters.
 */
public abstract class CommandHandler {
}
