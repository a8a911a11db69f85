/*
 * Decides which inbound broadcast packets are kept from Dispatcher.
 */
package com.wellara.conn.core.handler.msg;

import com.wellara.conn.core.InkeProtocol;
import com.wellara.conn.core.constant.Commands;
import com.wellara.conn.core.rescode.RescodeTypes;

/**
 * Drops the sync answers and failed answers; the rest is a room's messages.
 */
public class MsgFilter {
    private final ConnConfig config;

    public MsgFilter(ConnConfig config) {
        this.config = config;
    }

    public boolean isFiltered(InkeProtocol msg) {
        // True for every SYNC answer whatever its result, and for any other packet whose rescode
        // is not SUCCESS; only successful non-SYNC packets pass.
        return Commands.SYNC.equals(msg.cmd) || !RescodeTypes.SUCCESS.equals(msg.rescode);
    }
}
