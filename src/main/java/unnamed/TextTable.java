package unnamed;

/**
 * The story's texts: each hero's story page and ending, and the dialogs before a fight. Sections
 * 0..14 of the dialogs are the pairs of heroes that GameCanvas.startDialog picks, 15 the
 * teaching dialog. A dialog line's default is true when the first hero of the pair speaks (their
 * portrait shows) and false for the second.
 */
public final class TextTable {
    public static final String[] chapterTexts = {
        "关羽千里寻兄，一路过关斩将，誓要与天下英雄一较高下。",
        "曹操挟天子以令诸侯，欲凭手中宝剑平定四方群雄。",
        "吕布自恃武艺天下无双，手持方天画戟，要让群雄俯首。",
        "诸葛亮出山辅佐明主，羽扇纶巾，以奇谋与群雄周旋。",
        "貂蝉身怀绝技，为报义父之恩，孤身踏上征途。",
        "赵云单骑救主，威震长坂，立志扫平乱世。"
    };
    public static final String[] endingTexts = {
        "关羽击败群雄，义薄云天之名传遍天下。",
        "曹操一统群雄，登高赋诗，天下归心。",
        "吕布战胜所有对手，天下再无人敢与其争锋。",
        "诸葛亮智胜群雄，乱世终得太平。",
        "貂蝉完成心愿，从此隐居山林，不问世事。",
        "赵云一身是胆，荡平乱世，百姓安居乐业。"
    };
    public static final String[][] dialogLines = {
        { "貂蝉，今日便让你见识我的本事！", "关羽，口出狂言，接招吧！" },
        { "赵云，今日便让你见识我的本事！", "关羽，口出狂言，接招吧！" },
        { "曹操，今日便让你见识我的本事！", "关羽，口出狂言，接招吧！" },
        { "吕布，今日便让你见识我的本事！", "关羽，口出狂言，接招吧！" },
        { "诸葛亮，今日便让你见识我的本事！", "关羽，口出狂言，接招吧！" },
        { "貂蝉，今日便让你见识我的本事！", "曹操，口出狂言，接招吧！" },
        { "赵云，今日便让你见识我的本事！", "曹操，口出狂言，接招吧！" },
        { "吕布，今日便让你见识我的本事！", "曹操，口出狂言，接招吧！" },
        { "诸葛亮，今日便让你见识我的本事！", "曹操，口出狂言，接招吧！" },
        { "貂蝉，今日便让你见识我的本事！", "吕布，口出狂言，接招吧！" },
        { "赵云，今日便让你见识我的本事！", "吕布，口出狂言，接招吧！" },
        { "诸葛亮，今日便让你见识我的本事！", "吕布，口出狂言，接招吧！" },
        { "赵云，今日便让你见识我的本事！", "诸葛亮，口出狂言，接招吧！" },
        { "貂蝉，今日便让你见识我的本事！", "诸葛亮，口出狂言，接招吧！" },
        { "赵云，今日便让你见识我的本事！", "貂蝉，口出狂言，接招吧！" },
        { "诸葛亮，我来教你对战之法，先试着移动和攻击。", "请将军指教！", "积满技能点后，按7、8、9键可使出必杀技。" }
    };
    public static final boolean[][] firstSpeaks = {
        { true, false },
        { true, false },
        { true, false },
        { true, false },
        { true, false },
        { true, false },
        { true, false },
        { true, false },
        { true, false },
        { true, false },
        { true, false },
        { true, false },
        { true, false },
        { true, false },
        { true, false },
        { false, true, false }
    };
}
