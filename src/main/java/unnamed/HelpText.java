/*
 * Supplies two help texts. The first lists the keypad controls and describes the game modes and
 * the leaderboard; the second gives the game's title and contact details. A static block requests
 * the small and medium system fonts.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class HelpText {

    static {
        // The fonts are not kept; these calls run only once, when the class is first used.
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }

    public static String[] getHelpStrings() {
        // Each call builds a new array holding the two strings.
        return new String[]{"人物移动：6键 / 4键\r\n普通攻击：5键 \r\n飞行道具必杀：7键\r\n乱舞必杀：8键\r\n超必杀：9键\r\n爆气（累积3个技能点可使）：0键\r\n前冲和回避：44或66\r\n跳跃：1键/2键/3键\r\n跳跃攻击：跳跃中5键\r\n左软键：确认/菜单\r\n右软键：返回/暂停\r\n"
            + "纵横天下：选定人物后根据故事的情节发展去挑战不同的角色，用三局两胜的方式，胜利则顺利进入下一关，失败则重新进行挑战。\r\n"
            + "速战速决：选定人物后进入游戏对战随机对手，用三局两胜的方式，在这里不只要活下来还要在最短的时间内杀死对手以获得更好的成绩。\r\n"
            + "生存模式：对于自己极限的挑战，选定角色后进入游戏对战随机对手，以自己有限的生命挑战无限的对手，杀死对手的次数越多得分越高。\r\n"
            + "排行榜：排行榜中分别记录每个模式下取得的成绩排行。", "游戏名称：水浒108将-激斗篇\r\n"
            + "发行商：示例发行\r\n" + "提供商：样例工作室\r\n" + "客服电话：000-00000000\r\n" + "客服信箱：service@support.example\r\n" + "公司网站：www.company.example\r\n"
        };
    }
}
