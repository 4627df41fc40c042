package com.ralnevo.health.rong;

/**
 * The chat message type that tells a user of an invitation into a course group; RongManager
 * registers it with the chat SDK.
 */
public class GroupInvitationNotification {
}
