/*
 * Thin wrapper over an slf4j logger obtained for each class. Every method forwards directly, so
 * level filtering and output follow the slf4j binding. Only debug, info and the two error forms
 * are exposed.
 */
package org.valnorex.socle.core.utils.log;

import org.slf4j.LoggerFactory;

/**
 * Logger du socle, au-dessus de slf4j (lie a Log4J)
 */
public class Logger {

    private final org.slf4j.Logger logger;

    private Logger(org.slf4j.Logger logger) {
        this.logger = logger;
    }

    public static Logger getLogger(Class<?> classe) {
        return new Logger(LoggerFactory.getLogger(classe));
    }

    public void debug(String message) {
        logger.debug(message);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void error(String message) {
        logger.error(message);
    }

    public void error(String message, Throwable cause) {
        logger.error(message, cause);
    }
}
