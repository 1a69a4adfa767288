package com.fc.twitter;

public final class R {

    public static final class anim {
        public static int animFirst = 2130772053;
    }

    public static final class attr {
        public static int attrFirst = 2130969851;
    }

    public static final class color {
        public static int colorFirst = 2131100852;
        public static int colorSecond = 2131100861;
        public static int colorThird = 2131100863;
        public static int colorFourth = 2131100866;
        public static int colorFifth = 2131100867;
    }

    public static final class dimen {
        public static int dimenFirst = 2131166281;
        public static int dimenSecond = 2131166307;
        public static int dimenThird = 2131166314;
        public static int dimenFourth = 2131166315;
    }

    public static final class drawable {
        public static int drawableFirst = 2131232211;
        public static int drawableSecond = 2131232214;
        public static int drawableThird = 2131232215;
        public static int drawableFourth = 2131232218;
        public static int drawableFifth = 2131232219;
        public static int drawableSixth = 2131232223;
        public static int drawableSeventh = 2131232224;
        public static int drawableEighth = 2131232225;
        public static int drawableNinth = 2131232233;
        public static int drawableTenth = 2131232234;
        public static int drawableEleventh = 2131232237;
        public static int drawableTwelfth = 2131232238;
        public static int drawableThirteenth = 2131232239;
        public static int drawableFourteenth = 2131232241;
    }

    public static final class id {
        public static int idFirst = 2131361931;
        public static int idSecond = 2131361955;
        public static int tweetViewWrapper = 2131362061;
        public static int loadingView = 2131362366;
        public static int idFifth = 2131362581;
        public static int idSixth = 2131362815;
        public static int idSeventh = 2131362817;
        public static int idEighth = 2131362818;
        public static int idNinth = 2131362819;
        public static int idTenth = 2131362820;
        public static int idEleventh = 2131362821;
        public static int idTwelfth = 2131362822;
        public static int idThirteenth = 2131362823;
        public static int idFourteenth = 2131362825;
        public static int idFifteenth = 2131362826;
        public static int idSixteenth = 2131362827;
        public static int idSeventeenth = 2131362828;
        public static int idEighteenth = 2131362829;
        public static int idNineteenth = 2131362830;
        public static int idTwentieth = 2131362831;
        public static int idTwentyFirst = 2131362832;
        public static int idTwentySecond = 2131362833;
        public static int idTwentyThird = 2131362834;
        public static int idTwentyFourth = 2131362854;
        public static int idTwentyFifth = 2131362857;
        public static int idTwentySixth = 2131362858;
    }

    public static final class layout {
        public static int layoutFirst = 2131558481;
        public static int layoutSecond = 2131558657;
        public static int layoutThird = 2131558658;
        public static int layoutFourth = 2131558659;
        public static int layoutFifth = 2131558660;
        public static int layoutSixth = 2131558661;
        public static int layoutSeventh = 2131558662;
        public static int layoutEighth = 2131558663;
        public static int tweetViewWrapper = 2131558664;
    }

    public static final class plurals {
        public static int pluralsFirst = 2131755014;
        public static int pluralsSecond = 2131755015;
        public static int pluralsThird = 2131755016;
    }

    public static final class string {
        public static int stringFirst = 2131886666;
        public static int stringSecond = 2131886668;
        public static int stringThird = 2131886669;
        public static int stringFourth = 2131886670;
        public static int stringFifth = 2131886671;
        public static int stringSixth = 2131886672;
        public static int stringSeventh = 2131886673;
        public static int stringEighth = 2131886674;
        public static int stringNinth = 2131886675;
        public static int stringTenth = 2131886676;
        public static int stringEleventh = 2131886677;
        public static int stringTwelfth = 2131886678;
    }

    public static final class style {
        public static int tweetStyle = 2131952941;
        public static int tweetStyleAlternate = 2131952947;
        public static int styleThird = 2131952990;
    }

    public static final class styleable {
        public static int styleableSecond = 0;
        public static int styleableThird = 1;
        public static int styleableSeventh = 0;
        public static int styleableEighth = 1;
        public static int styleableNinth = 2;
        public static int styleableTenth = 3;
        public static int styleableEleventh = 4;
        public static int styleableTwelfth = 5;
        public static int[] styleableFirstArray = {2130969167, 2130969168, 2130969705};
        public static int[] styleableFourthArray = {2130968982, 2130968983, 2130969851, 2130970031};
        public static int[] styleableFifthArray = {2130969164, 2130969165, 2130969166, 2130969169, 2130969170, 2130969171};
        public static int[] styleableSixthArray = {2130970069, 2130970070, 2130970071, 2130970072, 2130970073, 2130970074};
    }
}
