package com.dortazo.mihuo.activity.mimy;

import com.dortazo.mihuo.message.AssitantFragment;

/**
 * 消息页的“蜜活助手”：即系统消息页 AssitantFragment
 */
public class HelperFragment extends AssitantFragment {
}
