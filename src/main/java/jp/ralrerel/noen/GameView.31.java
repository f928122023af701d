package jp.ralrerel.noen;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface-backed game view; this part renders the twenty-page "how to play" screen.
 */
class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    // true once the new-crop spoilers have been unlocked on the help screen
    private boolean isFinished;
    private boolean activeFlag;
    // current page of the help screen (1..20)
    private int pageIndex3;
    private boolean toggleFlag;
    private int mode;
    private int subMode;
    Sprite sprite;
    private int cursor;
    private int offset;
    private int[][] gridData;
    Sprite[] sprites;
    private boolean[] stateFlags;
    final long[] timestamps;
    private final String[] creditLines;
    private int counter;

    // Draws the current page of the "how to play" screen.
    private void drawHelpPage() {
        // The body starts empty, so a pageIndex3 outside 1..20 falls through to default and shows
        // only the header and bars.
        String text = "";
        clearScreen();
        redrawFull();
        drawBar(60, 20, Color.rgb(255, 255, 0), 0, -20);
        drawBar(180, 20, Color.rgb(255, 255, 0), 1, 20);
        // The "/20" total is fixed text, so adding or removing a case below means changing this
        // total too.
        drawCenteredText2("遊び方 " + pageIndex3 + "/20", 15);
        switch (pageIndex3) {
            case 1:
                // Plain assignment here, unlike the appends in later cases, is harmless only
                // because text is still empty at this point.
                text = "" + "アルテマ成金農園2はすごろくと農作物を作成する農園作成シミュレーションが合体したゲームです。\n\n" + "あなたと3人のライバル(CPU)の計4人でゲームを進めます。\n\n";
                text = text + "従来のアルテマ成金農園より、農作物の追加・変更や、新たに農園の知名度や手入れ度の要素追加、アイテムの追加などが行われています。";
                break;
            case 2:
                text = (("" + "■ゲームの目的\n") + "あなたはハント(あなたの名前)となり、持ち金を表す資産と、農園の価値を表す農価、") + "それと持っている種の価値を表す種価の合計である総資産を多くしていくのが目的です。\n\n";
                text = text + "■ゲームの流れ\n";
                text = text + "まず、すごろくを行い、次に農園作成を行います。すごろくと農園1回ずつで1ヶ月とします。\n\n";
                break;
            case 3:
                text = (text + "■残る成績\n") + "●総資産\n";
                text = text + "15年経過時の総資産が成績として残ります。15年経過後もゲームを継続することは可能です。\n\n";
                text = (text + "●期間\n") + "特定条件を達成するまでの期間が成績として残ります。条件の確認は、農園時にメニューの保存関係等 → 記録リストで可能です。\n\n";
                break;
            case 4:
                text = (text + "■すごろくについて\n") + "●すごろくの流れ\n";
                text = text + "まず、あなたからスロットを止めて、出た目だけマスを進みます。そして、止まったマスに応じたイベントを行います。あなたの次はCPUが続きます。\n\n";
                text = (text + "●イベントについて\n") + "お金がもらえたり、失ったり、あるいは農園で必要となる体力を増やしてもらえたり、農園の知名度を上げてもらえたりすることがあります。\n\n";
                break;
            case 5:
                text = (text + "●スロットのモードについて\n") + "スロットのモードは、スタート地点を通過するたびに目押しモードと、ランダムモードが切り替わります。\n\n";
                text = (text + "★目押しモード\n") + "目押しがしやすいモードです。目押しが苦手な人は、数字キーで任意の数字で止めることも可能です。\n\n";
                text = (text + "★ランダムモード\n") + "ほぼ目押しは出来ません。\n\n";
                break;
            case 6:
                text = (text + "●周回ボーナスについて\n") + "スタート地点を通過すると、周回ボーナスがもらえます。ただし、右下のコーンを通過していることが条件です。\n\n";
                text = (text + "●全体表示について\n") + "左ソフトキーを押すと、全体の縮小図が表示され、それぞれのマスまで何マス移動が必要かが数字で表示されます。\n\n";
                break;
            case 7:
                text = (text + "■農園について\n") + "●農園の概要\n";
                text = text + "農園では、農作業が可能です。\n\n";
                text = (text + "●農園での流れ\n") + "まず農作物に水をやり、次に木や茎の成長、そして農作物の実がなります。その後、あなたが好きな作業を行い、ターン終了処理(体を鍛える)を行います。\n\nターン終了処理を行うと、なった実を収穫し、その収穫額が資金として手に入れられます。\n\n";
                break;
            case 8:
                text = (text + "●手入れ度について\n") + "各土地には手入れ度のパラメーターがあり、手入れ度が高いほど、収穫額がより高くなります。また、後述の害虫や害獣も発生しにくくなります。\n\n";
                text = (text + "●農園の人気について\n") + "農園には知名度のパラメータがあり、農園の人気が高いほど、ターン開始時により多くの人が訪れて、より多くの収入が得られます。\n\n";
                break;
            case 9:
                text = (text + "●体力について\n") + "農園で作業するには体力が必要となります。体力は農園での作業終了時に、残った体力に応じて自動で体を鍛えることにより増える他、プロテインを飲んだり個別に増やすことも可能です。\n\n";
                text = (text + "●天災・害虫・害獣について\n") + "時々農園の任意の地方に天災が発生します。天災が発生すると、収穫額が大きく減ります。また、任意の土地に害虫・害獣が発生することもあり、この場合も収穫額、特に害獣の場合に大きく減ります。\n";
                break;
            case 10:
                text = (text + "●アイテムについて\n") + "アイテムを購入すると、いろいろ有利になります。自分の戦略に応じて、効果的にアイテムを購入してください。\n\n";
                break;
            case 11:
                text = (text + "●メニューについて\n") + "農園では右ソフトキーでできることの一覧メニューが表示されます。\n\n";
                text = (text + "メニューより、土地や種を買ったり、種を蒔いたりなど各種作業が可能です。\n\n") + "決定キーを押した場合は、その土地においてもっともしたいと思われる作業を自動で表示します。\n\n";
                break;
            case 12:
                text = (text + "■農園の補足\n") + "●独占について\n";
                text = text + "同じ地方の土地を全て独占すると、収穫額が1.5倍に増えます。\n\n";
                text = (text + "●合併について\n") + "同じ地方の土地で上下または左右に同じ品種の農作物をレベル5まで育てると、合併することがあります。\n\n";
                break;
            case 13:
                text = (text + "●収穫時季について\n") + "農作物はそれぞれ収穫できる季節(月)が決まっています。ただし、レベルを上げると収穫できる月が増えます。\n\n";
                text = (text + "●新種について\n") + "特定の異なる農作物同士を隣接させて育てると、交配し新種の農作物の種ができることがあります。\n\n";
                text = (text + "新種の例)\n  みかん ＋ メロン ＝ みかメロン\n\n");
                break;
            case 14:
                text = (text + "●ライバルの破産と自動モード\n") + "ライバルが全員破産すると、すごろくはなくなります。そして、自動モードをメニューの保存関係等から選択できるようになります。\n\n";
                text = text + "自動モードは、LVアップと手入れを可能な限り行い、それ以外は何もせずに月日を流れさせるモードです。\n\n";
                text = text + "自動モードを選択しても、途中で通常モードに戻すことが出来ます。\n\n";
                break;
            case 15:
                text = (text + "●新種アドバイス\n") + "新種は、2種類の農作物から以外に、3種類の農作物からも出来ることがあります。\n\n";
                text = text + "例) ねぎ ＋ 大根 ＋ 白菜 ＝ なべ菜\n\n";
                // The full-width spaces on this line and the next keep ■□ under the first ■■, so
                // the two lines form the 2x2 block; changing the spacing breaks the picture.
                text = (text + "その場合、3種類の農作物は1直線上ではなく2x2のマス内で育てる必要があります。\n\n") + "　○ ■■  × ■■■\n";
                text = text + "　　 ■□\n";
                break;
            case 16:
                text = (text + "●種の個数について\n") + "種は資産価値が高いですが、999個までしかもてない為、なるべく多くの種類の種を999個にする方が、最終的により多くの資産が得られます。\n\n";
                text = (text + "●供給過多について\n") + "同じ農作物を大量に作ると、供給過多になり値崩れするので、注意してください。\n\n";
                break;
            case 17:
                // Page 17 always shows the hint about holding the up key; the list of crossings is
                // appended only once isFinished is true.
                text = "■新種ネタバレ\n" + "新種ネタバレを表示させるにはこの画面で上キーをしばらく押し続けてください。\n\n";
                if (isFinished) {
                    text = (text + "・トマトとアグレッティ\n") + "・ねぎと大根と白菜\n";
                    text = (text + "・みかんとメロン\n") + "・イチゴとパイナップル\n";
                    text = (text + "・トマトとグレープフルーツ\n") + "・松茸とドリアン\n";
                    text = (text + "・とうもろこしとパパイヤ\n") + "・白菜とみかん\n";
                    text = (text + "・かぼちゃとキウイ\n");
                }
                break;
            // Pages 18 and 19 carry nothing but spoilers, so while isFinished is false they show
            // an empty body under the header.
            case 18:
                if (isFinished) {
                    text = (text + "・アロエとラフランス\n") + "・ピーマンとスイートコーン\n";
                    // A long combination continues on the next line with a leading full-width
                    // space, so the wrapped name lines up under the entry above it.
                    text = (text + "・パイナップルとマンゴーと\n") + "　パパイヤ\n";
                    text = (text + "・なべ菜と松茸\n") + "・かぼちゃとベジオレンジ\n";
                    text = (text + "・メロンとドリアンと\n") + "　ラフアロエ\n";
                    text = (text + "・ピーマンとグレープフルーツと\n") + "　赤アグレッティ\n";
                    text = (text + "・アロエとグレープトマトと\n") + "　赤アグレッティ\n";
                }
                break;
            case 19:
                if (isFinished) {
                    text = ((text + "・イチゴップルとデカウイと\n") + "　スーパースメル\n") + "・みかメロンとスイートピーマンと\n";
                    text = (text + "　ラフアロエ\n") + "・アグリーキングとヘルシーキングと\n";
                    text = text + "　スイートキング\n";
                }
                break;
            case 20:
                text = (text + "■成金シリーズ\n") + "Acmeゲームでは他にも成金シリーズも公開しています。\n\n" + "興味のある方はｱｸｾｽキーでアクセスしてみてください。";
                break;
            default:
                break;
        }
        // The body text is drawn in white; pages 18 and 19 arrive here empty unless isFinished is
        // set.
        drawTextWithColor(text, 12, 36, Color.rgb(255, 255, 255), 216);
    }

}
