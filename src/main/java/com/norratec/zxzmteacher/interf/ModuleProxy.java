/*
 * Callbacks a bottom input module uses to send IM messages and to ask its host about long-press
 * and input panel state.
 */
package com.norratec.zxzmteacher.interf;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 *
 * 底部模块操作代理
 */
public interface ModuleProxy {

    boolean sendMessage(IMMessage message);

    // 是否可以长按
    boolean isLongClickEnabled();

    // 底部模块中的动作区域展开
    void onInputPanelExpand();

    // 底部模块中的输入面板需要收起
    void shouldCollapseInputPanel();

}
