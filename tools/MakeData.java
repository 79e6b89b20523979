import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Writes the game's binary data into src/main/resources from the plain definitions below:
 * script packs (.rc) holding compiled scripts (.s), tables (.db) and blank placeholder art (.png).
 * The scripts the engine tests run go to src/test/resources.
 * Run from the project root: java tools/MakeData.java
 */
public class MakeData {
    static final String OUT = "src/main/resources";
    static final String TEST_OUT = "src/test/resources";

    /** Script packs: pack path, then for each script its entry name and its source. */
    static final Map<String, Map<String, String[]>> PACKS = new LinkedHashMap<>();

    static void script(String path, String... source) {
        // "/x.s" lives in /ss.rc; "/dir/x.s" lives in /dir.rc (ScriptLoader.loadFromPack).
        int slash = path.indexOf('/', 1);
        String pack = slash < 0 ? "/ss.rc" : path.substring(0, slash) + ".rc";
        PACKS.computeIfAbsent(pack, k -> new LinkedHashMap<>()).put(path, source);
    }

    static void scripts() {
        // Each function starts with "name:"; "@label:" marks a jump target. A line is a command
        // "[$var =] [host.]command args", "set $var value", "goto @label",
        // "if a op b @label" or "end". Arguments are numbers, true/false, 'text' or $variables.
        script("/logo.s",
                "main:",
                "helpword '方向键或2、4、6、8键行走，走到人物面前便与他交谈。左软键或1键打开菜单，7键暂停。'",
                "setLogoBgColor 0 0 0",
                "addPngLogo 0 1500 '/logo.png'",
                "selectMusic",
                "addPngLogo 1 1000 '/logo.png'",
                "end");
        script("/start.s",
                "main:",
                "addMainBack '/picture/mainBack.png' '/picture/mainBack.sprite'",
                "addMainMenu '/picture/mainMenu.png' '/picture/mainMenu.sprite'",
                "addMainButton",
                "end",
                "help:",
                "help ''",
                "state 5",
                "end",
                "about:",
                "about '版本 1.0/n一个手机角色扮演游戏。'",
                "state 6",
                "end",
                "moreGame:",
                "more false 'http://localhost/'",
                "end");
    }

    /** A new game and the first map: the hero, the people and things on it. */
    static void mapScripts() {
        script("/begin.s",
                "main:",
                "addActor '卫道'",
                "loadMap '/map/m1.ini'",
                "map.setFocusPlayerSite 3 3",
                "map.addScriptTile 3 7 '/tile.s'",
                "getProp 1",
                "getProp 2",
                "getProp 3",
                "getProp 3",
                "putOnEquip 1 0",
                "getEquip 2",
                "learnNewSkill 1 0",
                "changeRedStone 100",
                "mission '老者说山贼常在村南出没。'",
                "toState 2",
                "end");
        // An NPC who talks, then asks; the answer decides what follows.
        script("/elder.s",
                "init:",
                "setName '老者'",
                "initSprite '/elder.png' '/elder.sprite'",
                "setAlive true",
                "end",
                "touchScript:",
                "main.toDialogue 0 '' 0 0 3 '年轻人，村南常有山贼出没，/n路上要多加小心。'",
                "main.toSelectDialogue 0 3 '我去赶走他们\u0007我还有别的事' '你愿意帮我们吗？'",
                "$choice = main.getSelect",
                "if $choice == 0 @help",
                "main.toDialogue 0 '' 0 0 3 '那就算了，路上小心。'",
                "map.setState 3",
                "end",
                "@help:",
                "main.toDialogue 0 '' 0 0 3 '多谢！这些药你拿去吧。'",
                "main.getProp 1",
                "map.setState 3",
                "end");
        // An NPC who shows the map effects.
        script("/sage.s",
                "init:",
                "setName '术士'",
                "initSprite '/sage.png' '/sage.sprite'",
                "setAlive true",
                "end",
                "touchScript:",
                "main.toDialogue 0 '' 0 0 3 '看好了！'",
                "main.mapShake true",
                "main.toCue 30 '地面在摇晃！'",
                "main.mapShake false",
                "main.movie 0 0 4 30",
                "main.goOnMovie",
                "main.colseMovie",
                "main.mapWords 7 16 60 200 '山中无甲子/寒尽不知年'",
                "main.mapTime 30",
                "main.toCue 30 '时辰不多了。'",
                "main.endMapTime false",
                "map.setState 3",
                "end");
        // A guard who walks his route.
        script("/guard.s",
                "init:",
                "setName '卫兵'",
                "initSprite '/guard.png' '/guard.sprite'",
                "setAlive true",
                "setCycleRoute 2 12 15 12 12",
                "beginCycleRoute",
                "end",
                "touchScript:",
                "main.toDialogue 0 '' 0 0 3 '我在巡逻。'",
                "returnRoute",
                "map.setState 3",
                "end");
        script("/dog.s",
                "init:",
                "initSprite '/dog.png' '/dog.sprite'",
                "setAlive true",
                "end",
                "touchScript:",
                "map.setState 3",
                "end");
        script("/sign.s",
                "init:",
                "initSprite '/sign.png' '/sign.sprite'",
                "setAlive true",
                "end",
                "touchScript:",
                "main.toCue 30 '前方山贼出没。'",
                "map.setState 3",
                "end");
        // The enemy: touching it starts a fight.
        script("/bandit.s",
                "init:",
                "initSprite '/bandit.png' '/bandit.sprite'",
                "setAlive true",
                "end",
                "touchScript:",
                "main.fightBackGroud '/picture/forest.png'",
                "main.noEscapse 0",
                "main.toFight 1 1 1 1",
                "main.logo",
                "map.setState 3",
                "end");
        // A boss: no escape from this fight.
        script("/boss.s",
                "init:",
                "setName '妖王'",
                "initSprite '/boss.png' '/boss.sprite'",
                "setAlive true",
                "end",
                "touchScript:",
                "main.toDialogue 0 '' 0 0 3 '凡人，受死吧！'",
                "main.fightBackGroud '/picture/forest.png'",
                "main.toFightBoss 1 0 0 2",
                "main.logo",
                "map.setState 3",
                "end");
        // A companion who joins the party while she is out of it, and leaves it while she is in.
        script("/friend.s",
                "init:",
                "setName '柳闻樱'",
                "initSprite '/friend.png' '/friend.sprite'",
                "setAlive true",
                "end",
                "touchScript:",
                "$size = main.getActorSize",
                "if $size > 1 @in",
                "main.toSelectDialogue 0 3 '一起走吧\u0007改日再说' '要我同行吗？'",
                "$choice = main.getSelect",
                "if $choice == 0 @join",
                "map.setState 3",
                "end",
                "@join:",
                "main.joinFriend '柳闻樱'",
                "map.setState 3",
                "end",
                "@in:",
                "main.toSelectDialogue 0 3 '继续同行\u0007就此别过' '还要我同行吗？'",
                "$choice = main.getSelect",
                "if $choice == 0 @stay",
                "main.apartFriend '柳闻樱'",
                "@stay:",
                "map.setState 3",
                "end");
        // A merchant with every kind of shop: the script waits in the shop and goes on after it.
        script("/merchant.s",
                "init:",
                "setName '商人'",
                "initSprite '/merchant.png' '/merchant.sprite'",
                "setAlive true",
                "end",
                "touchScript:",
                "main.toSelectDialogue 0 3 '兵器\u0007药品\u0007卖药\u0007宝物\u0007武学' '客官要些什么？'",
                "$kind = main.getSelect",
                "if $kind == 0 @arms",
                "if $kind == 1 @drugs",
                "if $kind == 2 @sell",
                "if $kind == 3 @treasure",
                "main.tradeType 4",
                "goto @open",
                "@arms:",
                "main.tradeType 1",
                "main.trade 1",
                "goto @open",
                "@drugs:",
                "main.tradeType 2",
                "main.trade 1",
                "goto @open",
                "@sell:",
                "main.tradeType 2",
                "main.trade 2",
                "goto @open",
                "@treasure:",
                "main.tradeType 3",
                "@open:",
                "main.setGameState 5",
                "main.toDialogue 0 '' 0 0 3 '欢迎再来。'",
                "map.setState 3",
                "end");
        script("/tile.s",
                "main:",
                "main.toCue 30 '路边立着一块石碑。'",
                "map.setState 3",
                "end");
        // A hotspot that speaks the first time only (self labels outlive map.setState).
        script("/well.s",
                "main:",
                "$seen = event.getSelfLabel 1",
                "if $seen == 1 @done",
                "event.setSelfLabel 1 1",
                "main.toCue 30 '这里有一口古井。'",
                "@done:",
                "map.setState 3",
                "end");
    }

    /** A lost fight goes back to the title. */
    static void battleScripts() {
        script("/ceshi/died.s",
                "main:",
                "main.setGameState 1",
                "end");
    }

    /** Scripts of the engine tests: their commands go to the test's hosts. */
    static void testScripts() {
        script("/test/engine.s",
                "main:",
                "$r = ask 1 'two' true",
                "if $r == 7 @seven",
                "note 'other'",
                "end",
                "@seven:",
                "named.pair 3 4",
                "park",
                "note 'resumed'",
                "temp.callScript '/test/sub.s'",
                "note 'back'",
                "end");
        script("/test/sub.s",
                "main:",
                "named.note 'sub'",
                "temp.returnScript",
                "end");
    }

    static void tables() throws IOException {
        // Column 0 is the key. allRole.db: key (read as coins), name, HP, experience, bars and
        // critical, strength and defence, resist and bonus damage, speed magic luck, agility
        // attack evasion, turn order, skill cooldown and range, skill max, max MP.
        table("/allRole.db",
                new String[] {"101", "李淳风", "120", "40", "0", "12", "8", "6", "20", "0", "1", "5", "40"},
                new String[] {"102", "柳闻樱", "100", "60", "1", "8", "10", "8", "20", "0", "1", "5", "60"});
        // allProp.db: id, name, effect (0 HP, 1 MP, 13 escape), % of max, amount, kind (0 usable
        // anywhere), -, ends the turn (1), description, price, sell price, target (0 pick a member).
        List<String[]> props = new ArrayList<>(List.of(
                new String[] {"1", "金疮药", "0", "20", "50", "0", "0", "1", "恢复血气", "50", "25", "0"},
                new String[] {"2", "回气丹", "1", "20", "30", "0", "0", "1", "恢复内力", "60", "30", "0"},
                new String[] {"3", "遁地符", "13", "0", "0", "0", "0", "1", "逃离战斗", "80", "40", "1"},
                new String[] {"10", "止血散", "0", "10", "30", "0", "0", "1", "恢复少许血气", "20", "10", "0"},
                new String[] {"11", "清心丸", "1", "10", "20", "0", "0", "1", "恢复少许内力", "20", "10", "0"},
                new String[] {"12", "还魂丹", "2", "50", "0", "0", "0", "1", "救活倒下的同伴", "150", "75", "0"},
                new String[] {"13", "大还丹", "3", "50", "50", "0", "0", "1", "恢复血气和内力", "120", "60", "0"},
                new String[] {"14", "解毒散", "4", "0", "0", "0", "0", "1", "解除异常", "40", "20", "0"}));
        // the rest of the ids 0 to 18 the druggist lists
        for (int id : new int[] {0, 4, 5, 6, 7, 8, 9, 15, 16, 17, 18}) {
            props.add(new String[] {"" + id, "草药" + id, "0", "5", "" + (10 + id), "0", "0", "1", "恢复些许血气",
                    "" + (10 + id), "" + (5 + id / 2), "0"});
        }
        table("/allProp.db", props.toArray(new String[0][]));
        // allEquip.db: id, name, slot (1 weapon), owner 101..104, attack, magic, health, defence,
        // range, -, speed, weight, level, -, series (192 | bits), bonus, bonus type, price, sell price.
        // Besides the named pieces, the ones the shops list: 0, 7, 8 (paid in ore) and the smiths'
        // 22 to 55.
        List<String[]> equipment = new ArrayList<>();
        for (int id : new int[] {0, 7, 8, 22, 23, 30, 31, 38, 39, 46, 47, 54, 55}) {
            boolean weapon = id % 2 == 0;
            equipment.add(new String[] {"" + id, (weapon ? "铁剑" : "护甲") + id, weapon ? "1" : "2", "101",
                    weapon ? "" + (5 + id / 4) : "0", "0", "0", weapon ? "0" : "" + (3 + id / 8), "0", "0", "0", "0",
                    "1", "0", weapon ? "193" : "192", "0", "0", "" + (40 + id), "" + (20 + id / 2)});
        }
        equipment.addAll(List.of(
                new String[] {"1", "青钢剑", "1", "101", "10", "5", "0", "0", "0", "0", "0", "0", "1", "0", "193",
                        "0", "0", "100", "50"},
                new String[] {"2", "布衣", "2", "101", "0", "0", "10", "5", "0", "0", "0", "0", "1", "0", "192",
                        "0", "0", "60", "30"},
                new String[] {"3", "玄铁剑", "1", "101", "30", "10", "0", "0", "0", "0", "0", "0", "10", "0", "193",
                        "0", "0", "500", "250"}));
        table("/allEquip.db", equipment.toArray(new String[0][]));

        // allSkill.db: id, -, weapon series, name, type (0 physical, 1 martial, 2 passive), scope
        // (0 one), status, chance, chance growth, physical growth, effect kind, frames ("99" and
        // two-digit frame ids), physical %, martial %, martial growth, price, description.
        List<String[]> skills = new ArrayList<>(List.of(
                new String[] {"1", "0", "193", "剑气", "0", "0", "0", "0", "0", "10", "1", "9900", "150", "50", "5",
                        "100", "以剑气伤敌"},
                new String[] {"2", "0", "193", "破空斩", "1", "0", "0", "0", "0", "10", "1", "9900", "200", "80", "5",
                        "200", "劈开虚空的一斩"}));
        // the rest of the ids the master of arts teaches
        for (int id : new int[] {0, 3, 4, 6, 7, 9, 10}) {
            skills.add(new String[] {"" + id, "0", "193", "武技" + id, "0", "0", "0", "0", "0", "10", "1", "9900",
                    "" + (110 + id), "0", "0", "" + (50 + id), "一门剑法"});
        }
        table("/allSkill.db", skills.toArray(new String[0][]));
        // enemy.db: level, -, name, gold, experience, HP, attack, defence, -, -, picture, model, -,
        // three skill ids (65535 none) each followed by an unused column.
        table("/enemy.db",
                new String[] {"1", "0", "山贼", "10", "10", "10", "20", "0", "10", "0", "/picture/e1.png",
                        "/picture/e1.sprite", "0", "65535", "0", "65535", "0", "65535", "0"},
                new String[] {"2", "0", "妖王", "0", "0", "9999", "80", "0", "9999", "0", "/picture/e2.png",
                        "/picture/e2.sprite", "0", "65535", "0", "65535", "0", "65535", "0"});
        // The map people: portrait id, name (the key), model and picture.
        table("/person.db", 1, new String[] {"1", "卫道", "/zhujue1.sprite", "/zhujue1.png"},
                new String[] {"2", "柳闻樱", "/friend.sprite", "/friend.png"});
    }

    static void images() throws IOException {
        png("/logo.png", 120, 60, 0x3060A0);
        png("/logo_5.png", 120, 60, 0x3060A0);
        // the strip behind each entry of a list, as wide as a list's column
        // (a middle tone, so that both the dark and the light text of an entry read on it)
        // kuang1.ini, kuang2.ini and kuang3.ini cut the frames' 8-pixel pieces from its edges at this size
        png("/picture/kuang.png", 95, 22, 0xA07840);
        // The pictures UiResources loads; strips of cells are cut by clip rectangles.
        png("/picture/sure.png", 30, 16, 0x40A040);
        png("/picture/cancel.png", 30, 16, 0xA04040);
        png("/picture/movie1.png", 240, 24, 0x202020);
        png("/picture/movie2.png", 240, 24, 0x202020);
        // the selection frame is an outline: the selected entry's text shows through it
        BufferedImage selecFrame = new BufferedImage(36, 36, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics frame = selecFrame.getGraphics();
        frame.setColor(new Color(0xE0E040));
        frame.fillRect(0, 0, 36, 2);
        frame.fillRect(0, 34, 36, 2);
        frame.fillRect(0, 0, 2, 36);
        frame.fillRect(34, 0, 2, 36);
        png("/picture/selecFrame.png", selecFrame);
        for (int i = 1; i <= 5; i++) {
            png("/picture/" + i + ".png", 32, 32, 0x8080C0);
        }
        png("/picture/biaoti.png", 100, 20, 0x604020);
        png("/picture/nameFrame.png", 40, 16, 0x604020);
        png("/picture/lvFrame.png", 40, 16, 0x604020);
        png("/picture/hmFrame.png", 40, 30, 0x604020);
        png("/picture/HP.png", 70, 7, 0xD03030);
        png("/picture/MP.png", 70, 7, 0x3050D0);
        png("/picture/zi1.png", 25, 13 * 20, 0xE0C080);
        png("/picture/zi2.png", 25, 13 * 20, 0xE0C080);
        png("/picture/zi3.png", 37, 13 * 20, 0xE0C080);
        png("/picture/shuzi1.png", 6 * 10, 7, 0xFFFFFF);
        png("/picture/shuzi2.png", 6 * 10, 7, 0xFFFFFF);
        png("/picture/baoshi.png", 14, 14, 0x40C0C0);
        png("/picture/money.png", 14, 14, 0xE0C040);
        png("/picture/skillBack.png", 220, 120, 0x403020);
        png("/picture/skillZi.png", 40, 16 * 12, 0xE0C080);
        png("/picture/skillSelect.png", 40, 16, 0xE0E040);
        png("/picture/skilled.png", 16, 16, 0x40C040);
        png("/picture/equip.png", 23 * 8, 19, 0xA08060);
        png("/picture/blueKuang.png", 12, 12, 0x4060E0);
        // pop-up labels are cut from it as 11-pixel rows, 7 to 15
        png("/picture/deal.png", 24, 11 * 16, 0xA08060);
        png("/picture/actorName.png", 35 * 15, 13 * 15, 0xE0C080);
        png("/picture/changtiao1.png", 200, 18, 0x806040);
        png("/picture/changtiao2.png", 200, 18, 0xA08060);
        png("/picture/sign.png", 12 * 2, 12, 0xE0E0E0);
        png("/picture/sound1.png", 100, 110, 0x40C040);
        png("/picture/sound2.png", 100, 110, 0x305030);
        png("/picture/yellowArrow.png", 7, 8, 0xE0E040);
        png("/picture/loseBlood.png", 8 * 10, 10, 0xE04040);
        // the band between the black bars of a loading and of the words page (y 68 to 252)
        png("/picture/jindu.png", 240, 320 - 2 * 68, 0x18283A);
        png("/picture/word.png", 150, 16, 0xE0E0E0);
        sprite("/picture/shuangArrow", 12, 8, 0xE0E040, 1, -6, -4);
        // The pause menu: a column of 15 entry boxes, the middle one longer. Action n shows the 8
        // boxes from 7 - n, so the longer box marks entry n; MenuScreen draws it at y = height - 95.
        BufferedImage menuMain = new BufferedImage(72, 15 * 20, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics g = menuMain.getGraphics();
        g.setColor(new Color(0xC8A050));
        for (int k = 0; k < 15; k++) {
            g.fillRect(0, k * 20 + 2, k == 7 ? 72 : 56, 16);
        }
        int[][][] entries = new int[8][][];
        for (int n = 0; n < 8; n++) {
            entries[n] = new int[][] {{0, (7 - n) * 20, 72, 8 * 20, 0, 0, 1}};
        }
        sprite("/picture/menuMain.sprite", null, 0, 0, 0, entries);
        png("/picture/menuMain.png", menuMain);
        // The title: a back picture and a menu whose action n shows the bar of entry n (0..6)
        // and action n + 7 the same bar pressed.
        sprite("/picture/mainBack", 240, 320, 0x283848, 1, -120, -320);
        int[][][] menu = new int[14][][];
        for (int i = 0; i < 14; i++) {
            menu[i] = new int[][] {{0, 0, 120, 18, -60 + i / 7, -150 + 21 * (i % 7) + i / 7, 1}};
        }
        sprite("/picture/mainMenu.sprite", "/picture/mainMenu.png", 120, 150, 0x8C6E3C, menu);
    }

    /** Map characters: 8 actions (stand and walk, facing down, left, up, right), feet at the anchor. */
    static void characters() throws IOException {
        walker("/zhujue1", 16, 24, 0xE04040);
        walker("/fly", 16, 24, 0xF08080);
        walker("/elder", 16, 24, 0xE0E0E0);
        walker("/sage", 16, 24, 0x8040C0);
        walker("/guard", 16, 24, 0x4060E0);
        walker("/dog", 12, 10, 0xA07040);
        walker("/bandit", 16, 24, 0x202020);
        walker("/boss", 16, 24, 0x602060);
        walker("/friend", 16, 24, 0xF0A0C0);
        walker("/merchant", 16, 24, 0xE0C040);
        sprite("/sign", 12, 16, 0xC0A080, 1, -6, -16);
        // the marker a trigger shows, and the faces put over a speaker
        sprite("/d", 8, 8, 0xFFFF00, 1, -4, -8);
        sprite("/npcface", 10, 10, 0xFFFFFF, 4, -5, -10);
    }

    /** Battle pictures and models. */
    static void battle() throws IOException {
        png("/picture/forest.png", 240, 320, 0x2E4A2E);
        png("/picture/tack.png", 17 * 5, 15, 0xE08040);
        png("/picture/10.png", 20, 12, 0xE0E0E0);
        png("/picture/fightTiShi.png", 24, 24, 0xE0E040);
        // The command tabs 攻 技 商 物 (actions 0-3) lie up, left, down and right of the place
        // Cursor draws them at, as the keys choose them.
        int[][] at = {{-20, -40}, {-60, -20}, {-20, 0}, {20, -20}};
        int[][][] tabs = new int[4][][];
        for (int i = 0; i < 4; i++) {
            tabs[i] = new int[][] {{0, 0, 40, 18, at[i][0], at[i][1], 1}};
        }
        sprite("/picture/fight.sprite", "/picture/fight.png", 40, 18, 0xC8A050, tabs);
        sprite("/picture/arrow", 10, 10, 0xE0E040, 1, -5, -40);
        sprite("/picture/baoji", 24, 24, 0xFF8040, 2, -12, -24);
        sprite("/picture/diedEnemy", 32, 32, 0x606060, 8, -16, -32);
        sprite("/picture/skill", 32, 32, 0x80C0FF, 2, -16, -32);
        sprite("/picture/e1", 32, 32, 0x303030, 8, -16, -32);
        sprite("/picture/e2", 40, 40, 0x602060, 8, -20, -40);
        sprite("/picture/fengYe", 8, 8, 0xE07020, 2, -4, -8);
    }

    /** Standing actions 0-3 have one frame; walking actions 4-7 bob a pixel every 4 ticks. */
    static void walker(String name, int width, int height, int rgb) throws IOException {
        int[][][] actions = new int[8][][];
        for (int a = 0; a < 8; a++) {
            int[] stand = {0, 0, width, height, -width / 2, -height, 4};
            actions[a] = a < 4 ? new int[][] {stand} : new int[][] {stand, {0, 0, width, height, -width / 2, -height - 1, 4}};
        }
        sprite(name + ".sprite", name + ".png", width, height, rgb, actions);
    }

    /** A model of actions with one frame each, the whole picture drawn at the offset. */
    static void sprite(String name, int width, int height, int rgb, int actions, int offsetX, int offsetY)
            throws IOException {
        int[][][] frames = new int[actions][][];
        for (int a = 0; a < actions; a++) {
            frames[a] = new int[][] {{0, 0, width, height, offsetX, offsetY, 1}};
        }
        sprite(name + ".sprite", name + ".png", width, height, rgb, frames);
    }

    /** The .sprite layout Overlay reads: per action its frames (source x, y, w, h, offset x, y, ticks). */
    static void sprite(String path, String pngPath, int width, int height, int rgb, int[][][] actions)
            throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(actions.length);
        for (int[][] frames : actions) {
            out.writeShort(frames.length);
            for (int[] frame : frames) {
                for (int v : frame) {
                    out.writeShort(v);
                }
            }
        }
        write(OUT + path, bytes.toByteArray());
        if (pngPath != null) {
            png(pngPath, width, height, rgb);
        }
    }

    /** Map files: the layout TileMap, TileSheet, Layer, MapObject and the object loader read. */
    static void maps() throws IOException {
        tileset("/tilesets/floor", 0x5A8C46, true);
        tileset("/tilesets/wall", 0x6E5A46, false);
        int[] ground = new int[20 * 20];
        int[] empty = new int[20 * 20];
        for (int row = 0; row < 20; row++) {
            for (int col = 0; col < 20; col++) {
                // the border, a short wall at row 3, and a pen at columns 15-18, rows 15-17
                boolean pen = col >= 15 && col <= 18 && row >= 15 && row <= 17 && !(row == 16 && (col == 16 || col == 17));
                boolean wall = row == 0 || col == 0 || row == 19 || col == 19 || row == 3 && (col == 10 || col == 11) || pen;
                // tileset (1 floor, 2 wall) << 24 | frame 1
                ground[row * 20 + col] = (wall ? 2 : 1) << 24 | 1;
            }
        }
        layer("/map/m1_0.lay", 20, 20, ground);
        layer("/map/m1_1.lay", 20, 20, empty);
        events("/map/m1.evt", new Object[] {3, 9, "/well.s"});
        // type, column, row, script: 0 NPC, 33 route NPC, 77 walker, 55 trigger, 44 enemy.
        objects("/map/m1.obj",
                new Object[] {0, 3, 6, "/elder.s"},
                new Object[] {0, 6, 2, "/sage.s"},
                new Object[] {33, 12, 12, "/guard.s"},
                new Object[] {77, 16, 16, "/dog.s"},
                new Object[] {55, 8, 5, "/sign.s"},
                new Object[] {44, 6, 12, "/bandit.s"},
                new Object[] {44, 9, 12, "/bandit.s"},
                new Object[] {0, 12, 6, "/boss.s"},
                new Object[] {0, 8, 8, "/friend.s"},
                new Object[] {0, 14, 4, "/merchant.s"});
    }

    public static void main(String[] args) throws IOException {
        scripts();
        mapScripts();
        battleScripts();
        writePacks(OUT);
        testScripts();
        writePacks(TEST_OUT);
        tables();
        images();
        maps();
        characters();
        battle();
        // the music of the title and the map, of a fight and of a win
        for (String name : new String[] {"bmap", "zhandou", "win"}) {
            midi("/music/" + name + ".mid");
        }
    }

    static void writePacks(String out) throws IOException {
        for (Map.Entry<String, Map<String, String[]>> pack : PACKS.entrySet()) {
            Map<String, byte[]> entries = new LinkedHashMap<>();
            for (Map.Entry<String, String[]> s : pack.getValue().entrySet()) {
                entries.put(s.getKey(), compile(s.getKey(), s.getValue()));
            }
            write(out + pack.getKey(), pack(entries));
        }
        PACKS.clear();
    }

    // ---- script compiler: the layout ScriptLoader reads, the instructions DataStream runs ----

    static final int CALL = 1, SET = 2, GOTO = 3, IF = 4, END = 5;
    static final List<String> OPS = List.of("==", "!=", "<", ">", "<=", ">=");

    static byte[] compile(String path, String[] source) throws IOException {
        List<String> vars = new ArrayList<>();
        Map<String, List<String>> functions = new LinkedHashMap<>();
        List<String> body = null;
        for (String line : source) {
            line = line.trim();
            if (line.endsWith(":") && !line.startsWith("@")) {
                functions.put(line.substring(0, line.length() - 1), body = new ArrayList<>());
            } else if (!line.isEmpty()) {
                body.add(line);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        List<byte[][]> code = new ArrayList<>();
        for (Map.Entry<String, List<String>> f : functions.entrySet()) {
            code.add(function(path, f.getValue(), vars));
        }
        out.writeInt(0); // imported scripts
        out.writeInt(vars.size());
        for (String v : vars) {
            out.writeUTF(v);
            out.writeInt(0);
        }
        out.writeInt(0); // global flags
        out.writeInt(0); // names
        out.writeInt(0); // texts
        out.writeInt(functions.size());
        int i = 0;
        for (String name : functions.keySet()) {
            out.writeUTF(name);
            out.writeInt(i);
            byte[][] chunks = code.get(i++);
            out.writeInt(chunks.length);
            for (byte[] chunk : chunks) {
                out.writeInt(chunk.length);
                out.write(chunk);
            }
        }
        return bytes.toByteArray();
    }

    /** One chunk an instruction; jumps name the chunk index of their label. */
    static byte[][] function(String path, List<String> lines, List<String> vars) throws IOException {
        Map<String, Integer> labels = new LinkedHashMap<>();
        List<String> code = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith("@") && line.endsWith(":")) {
                labels.put(line.substring(0, line.length() - 1), code.size());
            } else {
                code.add(line);
            }
        }
        byte[][] chunks = new byte[code.size()][];
        for (int i = 0; i < chunks.length; i++) {
            List<String> t = tokens(code.get(i));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            String op = t.get(0);
            if (op.equals("end")) {
                out.writeByte(END);
            } else if (op.equals("goto")) {
                out.writeByte(GOTO);
                out.writeShort(label(path, labels, t.get(1)));
            } else if (op.equals("set")) {
                out.writeByte(SET);
                out.writeShort(var(vars, t.get(1)));
                arg(out, vars, t.get(2));
            } else if (op.equals("if")) {
                out.writeByte(IF);
                arg(out, vars, t.get(1));
                out.writeByte(OPS.indexOf(t.get(2)));
                arg(out, vars, t.get(3));
                out.writeShort(label(path, labels, t.get(4)));
            } else {
                int result = -1;
                if (t.size() > 2 && t.get(1).equals("=")) {
                    result = var(vars, op);
                    t = t.subList(2, t.size());
                }
                String command = t.get(0);
                int dot = command.indexOf('.');
                out.writeByte(CALL);
                out.writeUTF(dot < 0 ? "" : command.substring(0, dot));
                out.writeUTF(command.substring(dot + 1));
                out.writeByte(t.size() - 1);
                for (String a : t.subList(1, t.size())) {
                    arg(out, vars, a);
                }
                out.writeShort(result);
            }
            chunks[i] = bytes.toByteArray();
        }
        return chunks;
    }

    static int label(String path, Map<String, Integer> labels, String name) {
        Integer at = labels.get(name);
        if (at == null) {
            throw new IllegalArgumentException(path + ": no label " + name);
        }
        return at;
    }

    static int var(List<String> vars, String name) {
        if (!vars.contains(name)) {
            vars.add(name);
        }
        return vars.indexOf(name);
    }

    static void arg(DataOutputStream out, List<String> vars, String a) throws IOException {
        if (a.startsWith("'")) {
            out.writeByte(2);
            out.writeUTF(a.substring(1, a.length() - 1));
        } else if (a.startsWith("$")) {
            out.writeByte(3);
            out.writeShort(var(vars, a));
        } else if (a.equals("true") || a.equals("false")) {
            out.writeByte(1);
            out.writeBoolean(a.equals("true"));
        } else {
            out.writeByte(0);
            out.writeInt(Integer.parseInt(a));
        }
    }

    static List<String> tokens(String line) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < line.length();) {
            char c = line.charAt(i);
            if (c == ' ') {
                i++;
            } else if (c == '\'') {
                int end = line.indexOf('\'', i + 1);
                t.add(line.substring(i, end + 1));
                i = end + 1;
            } else {
                int end = line.indexOf(' ', i);
                end = end < 0 ? line.length() : end;
                t.add(line.substring(i, end));
                i = end;
            }
        }
        return t;
    }

    // ---- .rc pack, the layout ArchiveReader reads ----

    static byte[] pack(Map<String, byte[]> entries) throws IOException {
        int n = entries.size();
        int[] hashes = new int[n];
        byte[][] data = new byte[n][];
        boolean[] used = new boolean[n];
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            int hash = e.getKey().toUpperCase().hashCode();
            int slot = (hash & 0x7FFFFFFF) % n;
            while (used[slot]) {
                slot = (slot + 1) % n;
            }
            used[slot] = true;
            hashes[slot] = hash;
            data[slot] = e.getValue();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(0x5243);
        out.writeByte(1);
        out.writeByte(1);
        out.writeInt(16);
        out.writeInt(16 + 4 * n);
        out.writeInt(n);
        for (int h : hashes) {
            out.writeInt(h);
        }
        int offset = 0;
        for (byte[] d : data) {
            out.writeInt(offset);
            out.writeInt(d.length);
            out.writeInt(0);
            offset += d.length;
        }
        for (byte[] d : data) {
            out.write(d);
        }
        return bytes.toByteArray();
    }

    // ---- .db table, the layout TableFile reads: every column a string, column 0 the key ----

    static void table(String path, String[]... rows) throws IOException {
        table(path, 0, rows);
    }

    static void table(String path, int keyColumn, String[]... rows) throws IOException {
        int columns = rows[0].length;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(0x4442);
        out.writeByte(1);
        out.writeByte(1);
        out.writeInt(0);
        out.writeByte(keyColumn);
        out.writeByte(columns);
        out.writeShort(rows.length);
        for (int c = 0; c < columns; c++) {
            out.writeByte(4);
            utf16(out, "c" + c);
        }
        for (String[] row : rows) {
            for (String cell : row) {
                utf16(out, cell);
            }
        }
        write(OUT + path, bytes.toByteArray());
    }

    static void utf16(DataOutputStream out, String s) throws IOException {
        out.writeShort(s.length() * 2);
        out.writeChars(s);
    }

    // ---- maps ----

    /** A one-tile 16x16 tileset: frame 1 walkable or a wall. */
    static void tileset(String path, int rgb, boolean walkable) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0x42534554);
        out.writeByte(1);
        le16(out, 16);
        le16(out, 16);
        le16(out, 1);
        le16(out, 1);
        le32(out, 1);
        // enabled (walkable), capacity (draw priority), group, unit, extra, animation steps
        out.write(new byte[] {(byte) (walkable ? 1 : 0), 0, 0, 0, 0, 0});
        write(OUT + path, bytes.toByteArray());
        png(path + ".png", 16, 16, rgb);
    }

    static void layer(String path, int cols, int rows, int[] cells) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        le16(out, cols);
        le16(out, rows);
        le16(out, 16);
        le16(out, 16);
        for (int cell : cells) {
            le32(out, cell);
        }
        write(OUT + path, bytes.toByteArray());
    }

    /** Hotspots: column, row, script. */
    static void events(String path, Object[]... spots) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        le16(out, spots.length);
        for (Object[] spot : spots) {
            le16(out, (Integer) spot[0]);
            le16(out, (Integer) spot[1]);
            string16le(out, (String) spot[2]);
        }
        write(OUT + path, bytes.toByteArray());
    }

    /** Map objects: type, column, row, script; positions are stored in pixels. */
    static void objects(String path, Object[]... objects) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0x424F424A);
        out.writeByte(1);
        le16(out, objects.length);
        for (Object[] o : objects) {
            out.writeByte((Integer) o[0]);
            out.writeByte(0);
            le16(out, (Integer) o[1] * 16);
            le16(out, (Integer) o[2] * 16);
            string16le(out, (String) o[3]);
            le32(out, 0);
        }
        write(OUT + path, bytes.toByteArray());
    }

    static void string16le(DataOutputStream out, String s) throws IOException {
        out.writeByte(s.length());
        for (char c : s.toCharArray()) {
            le16(out, c);
        }
    }

    static void le16(DataOutputStream out, int v) throws IOException {
        out.writeByte(v);
        out.writeByte(v >> 8);
    }

    static void le32(DataOutputStream out, int v) throws IOException {
        le16(out, v);
        le16(out, v >> 16);
    }

    // ---- placeholder art ----

    static void png(String path, int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        png(path, image);
    }

    static void png(String path, BufferedImage image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        write(OUT + path, bytes.toByteArray());
    }

    /** A silent Standard MIDI File: one track whose only event ends it four beats in. */
    static void midi(String path) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("MThd");
        out.writeInt(6);
        out.writeShort(0); // format 0
        out.writeShort(1); // one track
        out.writeShort(96); // ticks a beat
        out.writeBytes("MTrk");
        out.writeInt(5);
        // after 384 ticks (a variable-length 0x83 0x00), the end of the track
        out.write(new byte[] {(byte) 0x83, 0x00, (byte) 0xFF, 0x2F, 0x00});
        write(OUT + path, bytes.toByteArray());
    }

    static void write(String path, byte[] data) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
