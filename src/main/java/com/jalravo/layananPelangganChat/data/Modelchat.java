package com.jalravo.layananPelangganChat.data;

import com.jalravo.utils.ChatMessage;

/**
 * The chat message under the name some callers use; the model is com.jalravo.utils.ChatMessage.
 */
public class Modelchat extends ChatMessage {
}
