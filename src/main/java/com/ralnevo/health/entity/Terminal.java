package com.ralnevo.health.entity;

/**
 * The recommended user of a RecommendUserEntity: userid, nickname, portrait and flag, as in Fans.
 */
public class Terminal extends Fans {
}
