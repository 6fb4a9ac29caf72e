/*
 * MainActivity hosts the puzzle and its score screen. onCreate binds the views, wires the mode and
 * replay buttons to newGame, loads a banner ad, and starts a 15-tile game once gameSpace has its
 * first layout. newGame replaces the Game view and attaches listeners: the first committed move
 * starts the chronometer. When the game ends, the chronometer stops and showScore computes a score
 * from moves and seconds. It keeps a high score per mode in SharedPreferences and slides the score
 * screen up from below.
 */
package com.selribex.fifteen;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {
    FrameLayout gameSpace;
    Button tiles8Btn, tiles15Btn, tiles24Btn;
    Button testBtn, onceMoreBtn;
    /**
     * A new instance is created for every game; listeners read from this field, so they always see
     * the current game.
     */
    Game game;
    Chronometer chronometer;
    LinearLayout scoreLayout;
    TextView tilesMoveCountTv;
    TextView scoreTv;
    TextView hiScoreTv;

    /**
     * The old Game and its tiles are removed before a new Game is added to gameSpace.
     */
    private void newGame(final GameMode mode) {
        // The tiles and the old Game are detached before the new Game is added.
        if (game != null) {
            game.removeAllViews();
            gameSpace.removeView(game);
        }
        game = null;
        game = new Game(this);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        game.setLayoutParams(lp);

        gameSpace.addView(game);
        gameSpace.setVisibility(View.VISIBLE);
        scoreLayout.setVisibility(View.GONE);

        // setMode is deferred to a later main-thread message so createTiles reads a measured size
        // rather than the zero size it has right after addView.
        game.post(new Runnable() {
            @Override
            public void run() {
                game.setMode(mode);
            }
        });

        // The button of the active mode is drawn larger than the other two.
        setModeBtnState(tiles8Btn, mode == GameMode.TILES8);
        setModeBtnState(tiles15Btn, mode == GameMode.TILES15);
        setModeBtnState(tiles24Btn, mode == GameMode.TILES24);

        OnGameOverListener gameOver = new OnGameOverListener() {
            @Override
            public void onGameOver() {
                chronometer.stop();
                showScore();
            }
        };

        OnMoveTileListener move = new OnMoveTileListener() {
            @Override
            public void onMoveTile(Tile t) {
                tilesMoveCountTv.setText(String.valueOf(game.getTilesMoveCount()));
                // onMoveTile runs after the counter is incremented, so a count of 1 means the
                // first move; time before it is not scored.
                if (game.getTilesMoveCount() == 1) {
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    chronometer.start();
                }
            }
        };
        tilesMoveCountTv.setText("0");
        chronometer.stop();
        // The base is reset here as well; showScore measures time from this base.
        chronometer.setBase(SystemClock.elapsedRealtime());
        game.setOnGameOverListener(gameOver);
        game.setOnMoveTile(move);
    }

    private void showScore(){
        long elapsedMillis = SystemClock.elapsedRealtime() - chronometer.getBase();
        // Truncated to whole seconds; a game under one second gives 0 here and counts as 1 in
        // getScore.
        long elapsedSeconds = TimeUnit.MILLISECONDS.toSeconds(elapsedMillis);
        int score = getScore(game.getTilesMoveCount(), elapsedSeconds);
        int hiScore = checkHiScore(game.getMode(), score);

        scoreTv.setText(String.valueOf(score));
        hiScoreTv.setText(String.valueOf(hiScore));

        // Removes the Game view itself, which leaves gameSpace empty until the next newGame.
        gameSpace.removeAllViews();
        gameSpace.setVisibility(View.GONE);
        scoreLayout.setVisibility(View.VISIBLE);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Screen height is the starting y, so each view begins below the visible area.
        int height = size.y;

        ImageView cupImg = findViewById(R.id.cupImg);
        TextView scoreCaptionTv = findViewById(R.id.scoreCaptionTv);
        TextView hiScoreCaptionTv = findViewById(R.id.hiScoreCaptionTv);

        // The target position must be read before setY moves the view; reading it afterwards would
        // give the screen height.
        float endY = cupImg.getY();
        cupImg.setY(height);
        // Longer durations for lower views make the elements arrive one after another.
        cupImg.animate().y(endY).setDuration(500).start();

        endY = scoreCaptionTv.getY();
        scoreCaptionTv.setY(height);
        scoreCaptionTv.animate().y(endY).setDuration(700).start();

        endY = scoreTv.getY();
        scoreTv.setY(height);
        scoreTv.animate().y(endY).setDuration(700).start();

        endY = hiScoreCaptionTv.getY();
        hiScoreCaptionTv.setY(height);
        hiScoreCaptionTv.animate().y(endY).setDuration(900).start();

        endY = hiScoreTv.getY();
        hiScoreTv.setY(height);
        hiScoreTv.animate().y(endY).setDuration(900).start();

        endY = onceMoreBtn.getY();
        onceMoreBtn.setY(height);
        onceMoreBtn.animate().y(endY).setDuration(1100).start();
    }

    /**
     * Example: 100 moves in 200 s give 100/100*100 + 100/200*100 = 150; TILES8 divides this to 50
     * and TILES24 doubles it to 300, while TILES15 and TEST_MODE keep 150. Math.max with 1 avoids
     * division by zero.
     */
    private int getScore(int movesCount, long timeInSec){
        float score = 100F/Math.max(movesCount, 1) * 100 + 100F/Math.max(timeInSec, 1) * 100;

        switch (game.getMode()){
            case TILES8:
                score = score/3;
                break;

            case TILES24:
                score = score*2;
                break;
        }
        return (int) score;
    }

    /**
     * Each mode has its own preferences file with key hi_score, which defaults to 0. The value is
     * written only when the new score is strictly higher, and the method returns the larger of the
     * two.
     */
    private int checkHiScore(GameMode mode, int score){
        String fileName = null;
        switch (mode){
            case TILES8:
                fileName = "game_mode_8";
                break;
            case TILES15:
                fileName = "game_mode_15";
                break;
            case TILES24:
                fileName = "game_mode_24";
                break;
            case TEST_MODE:
                fileName = "game_mode_test";
                break;
        }
        SharedPreferences sharedPreferences = getSharedPreferences(fileName, MODE_PRIVATE);
        int hiScore = sharedPreferences.getInt("hi_score", 0);

        if (hiScore < score) {
            SharedPreferences.Editor editor = getSharedPreferences(fileName, MODE_PRIVATE).edit();
            editor.putInt("hi_score", score);
            editor.apply();

            return score;
        }
        return hiScore;
    }

    private void setModeBtnState(Button btn, Boolean enabled){
        // 64 by 64 dp with 32-unit text for the active mode, 48 by 48 dp with 16-unit text
        // otherwise.
        int size = enabled ? 64 : 48;
        int textSize = enabled ? 32 : 16;
        size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics());

        btn.getLayoutParams().height = size;
        btn.getLayoutParams().width = size;
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tiles8Btn = findViewById(R.id.tiles8Btn);
        tiles15Btn = findViewById(R.id.tiles15Btn);
        tiles24Btn = findViewById(R.id.tiles24Btn);
        testBtn = findViewById(R.id.testBtn);
        onceMoreBtn = findViewById(R.id.onceMoreBtn);
        gameSpace = findViewById(R.id.gameSpace);
        scoreLayout = findViewById(R.id.scoreLayout);

        chronometer = findViewById(R.id.chronometer);
        tilesMoveCountTv = findViewById(R.id.tilesMoveCount);
        scoreTv = findViewById(R.id.scoreTv);
        hiScoreTv = findViewById(R.id.hiScoreTv);

        // ОЧЕНЬ ВАЖНО дождаться вызова этого метода иначе текущая ширина будет считаться нулевой
        gameSpace.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call, so only one game starts; adding the Game view causes
                // further layout passes that would otherwise start new games.
                gameSpace.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                newGame(GameMode.TILES15);
            }
        });

        View.OnClickListener newClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                game.removeAllViews();
                switch (v.getId()) {
                    case R.id.onceMoreBtn:
                        // Replays the mode of the game that just ended.
                        newGame(game.getMode());
                        break;
                    case R.id.tiles8Btn:
                        newGame(GameMode.TILES8);
                        break;
                    case R.id.tiles15Btn:
                        newGame(GameMode.TILES15);
                        break;
                    case R.id.tiles24Btn:
                        newGame(GameMode.TILES24);
                        break;
                    case R.id.testBtn:
                        newGame(GameMode.TEST_MODE);
                        break;
                }
            }
        };
        tiles8Btn.setOnClickListener(newClick);
        tiles15Btn.setOnClickListener(newClick);
        tiles24Btn.setOnClickListener(newClick);
        testBtn.setOnClickListener(newClick);
        onceMoreBtn.setOnClickListener(newClick);

        // Initializes the ads SDK with the id from the string resources.
        final String adUnitId = getString(R.string.banner_ad_unit_id);
        MobileAds.initialize(getApplicationContext(), adUnitId);

        // Loads a banner into the AdView defined in the layout.
        AdView adView = findViewById(R.id.adView);
        // Builds a default ad request for the banner in the layout.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
}
