package com.obletec.bplusc.bookshelf;

/**
 * 用户的会员信息（个人中心保存在 personal_info 中）：mIsVipConsume 为 "1" 时是 VIP 会员
 */
final class PersonalInfo
{
    String mIsVipConsume;
}
