package com.ralnevo.health.ui.activity;

/**
 * The first guide page of a new user.
 */
public class LeaderActivity extends EntryBaseActivity {
}
