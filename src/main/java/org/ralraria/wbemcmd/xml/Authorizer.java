package org.ralraria.wbemcmd.xml;

/**
 * Checks Basic authentication credentials. HTTPReader loads the implementation named by
 * GlobalConfig.basicAuthModule (public no-argument constructor) and calls init() once.
 */
public interface Authorizer {

    /** Prepares the authorizer after it is created */
    void init();

    /**
     * @param name     the user name from the Authorization header
     * @param password the password from the Authorization header
     * @return true if the credentials are accepted
     */
    boolean authenticate(String name, String password);

    /**
     * @return true if an OPTIONS request must carry accepted credentials too
     */
    boolean optionsRequireLogin();
}
