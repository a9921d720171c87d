/*
 * Holds conversation names shared as string constants.
 */
package org.valnorex.socle.core.web.utils;

public class ConstantesConversations
{

    public static final String conversationIndex = "index";

    public static final String CONVERSATION_MODIFICATION_ENTITE = "MODIFICATION_ENTITE";

}
