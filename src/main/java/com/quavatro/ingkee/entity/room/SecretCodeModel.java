/*
 * Pairs a comment secret-code string with the live id it belongs to.
 */
package com.quavatro.ingkee.entity.room;

/**
 * 评论暗号
 */
public class SecretCodeModel {

    public String secretCodeStr;
    public String liveId;

}
