package unnamed;

/**
 * Type of every request sent through AppController.callMapp and BusinessTask. Its getters make
 * the JSON body; each subclass names its server method in a static getMethodString().
 */
public abstract class BaseRequest {
}
