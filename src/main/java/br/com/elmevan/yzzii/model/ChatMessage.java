package br.com.elmevan.yzzii.model;

/**
 * A chat message record; the code only declares it.
 */
public class ChatMessage {
}
