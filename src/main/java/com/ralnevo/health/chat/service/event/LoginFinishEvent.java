/*
 * Empty class with no fields or methods; only its type carries meaning.
 */
package com.ralnevo.health.chat.service.event;

public class LoginFinishEvent {
}
