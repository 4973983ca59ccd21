/*
 * Runs one play session on the board. The constructor resumes the stored session for the current
 * mode or builds a new GameSession. onTick advances it, records results when it completes and
 * swaps in the next screen. Presses, drags and releases go to the session, except the sound and
 * restart hit areas, which touch-down handles first. Back and restart only set flags, and the tick
 * acts on them so the screen is replaced between frames. Modes 0, 2, 3 and 4 show a restart
 * button, and any other mode is scored into levels[1] on completion.
 */
package com.alleto.newelements;

import android.graphics.Canvas;

import game.Assets;
import game.BackgroundScroller;
import game.HighScores;
import game.MainMenuScreen;
import game.SaveGame;
import game.TouchEvent;
import app.graphics.BitmapSprite;
import ui.InfoPanel;

public class GameScreen extends GameLogic implements PositionObserver.PositionCallback {
   /**
    * Rules text shown above the board; it is dropped on the first touch-down or once it reports
    * finished.
    */
   private InfoPanel rulesBanner;
   private GameSession game;
   private boolean exitRequested = false;
   /**
    * Not private. When set, the next onTick deletes the save and rebuilds the screen from
    * savedBoard and savedTargets.
    */
   boolean restartRequested = false;
   private BitmapSprite actionButton;
   private int[][] savedBoard;
   private int[][] savedTargets;
   /**
    * Makes the RatingPrompts call on the first release happen only once.
    */
   private boolean rulesShown = false;

   public GameScreen(GameContext context, int[][] grid, int[][] marks) {
      super(context);
      this.state.activity.hideToast();
      this.state.preloadAd();
      this.actionButton = Assets.loadSprite(10, this.state.activity, this.state.activity.screenInfo.getScale());
      if (this.state.background == null) {
         this.state.background = new BackgroundScroller(this.state);
      }

      // Passing a grid marks a custom board, so the previous game level is cleared before the
      // session is built.
      if (grid != null) {
         this.state.gameLevel = -1;
      }

      // A stored session wins. A new one is built only when none is stored or the stored one is
      // already completed, and only the one built for a missing save has its score seeded from the
      // special handler's level id.
      this.state.savedGame = SaveGame.loadSave(this.state.activity, this.state, this.state.gameMode);
      if (this.state.savedGame == null) {
         this.state.savedGame = new GameSession(7, 8, this.state, this.state.gameMode, this.state.gameLevel, false, grid, marks);
         ((GameSession) this.state.savedGame).score = this.state.specialHandler.getLevelId();
      }
      if (this.state.savedGame.isCompleted()) {
         this.state.savedGame = new GameSession(7, 8, this.state, this.state.gameMode, this.state.gameLevel, false, grid, marks);
      }

      this.game = (GameSession) this.state.savedGame;
      this.game.restore(this.state);
      this.state.screen.overlay = null;
      // The session's level becomes the remembered game level, which later seeds the ScoreScreen
      // and the next restart.
      this.state.gameLevel = this.game.level;
      // Modes 0, 2, 3 and 4 get the level rules text and every other mode the free-play text; both
      // panels share the same width, screen size and colour value.
      if (this.game.mode != 0 && this.game.mode != 2 && this.game.mode != 3 && this.game.mode != 4) {
         this.rulesBanner = new InfoPanel(this.state.screen.textPaint, BoardPanel.cellSize * 7, Assets.screenWidth, Assets.screenHeight, this.state.activity.getString(R.string.rules_free_play), -16040324);
      } else {
         this.rulesBanner = new InfoPanel(this.state.screen.textPaint, BoardPanel.cellSize * 7, Assets.screenWidth, Assets.screenHeight, this.state.activity.getString(R.string.rules_levels), -16040324);
      }
      this.state.gameMode = this.game.mode;
      // Value passed to the position observer: the total of all level scores in modes 0 and 4, the
      // top entry's score in mode 2, and 0 otherwise.
      int total = 0;
      int mode = this.game.mode;
      if (mode == 0) {
         total = this.state.getLevelScores(this.game.mode).getTotal();
      }
      if (this.game.mode == 4) {
         total = this.state.getLevelScores(this.game.mode).getTotal();
      }

      if (this.game.mode == 2) {
         total = this.state.levels[this.game.mode].getEntries()[0].score;
      }
      // Mode 1 never starts the position observer, even when one exists.
      if (this.state.positionObserver != null && this.state.gameMode != 1) {
         this.state.positionObserver.tryStart(this.state.gameMode, total, this);
      }

   }

   @Override
   public boolean handleTouchDown(int x, int y, TouchEvent event) {
      // Any touch dismisses the rules banner.
      this.rulesBanner = null;
      int width = Assets.screenWidth;
      if (x > width / 4 && y < width / 10) {
         int rightEdge = width * 3 / 4;
      }

      int hit = this.hitTest(x, y);
      boolean handled;
      // Area 0 is the sound toggle. Area 1 restarts only in the modes that draw the restart
      // button; in other modes it falls through to the session.
      if (hit == 0) {
         handled = true;
         super.toggleSound(false);
      } else {
         if (this.hitTest(x, y) == 1) {
            int mode = this.game.mode;
            // Deleting the save first makes the new screen's constructor build a fresh session. A
            // null grid keeps gameLevel, while mode 3 passes the special board again, which resets
            // gameLevel to -1.
            if (mode == 0 || mode == 2 || mode == 4) {
               SaveGame.deleteSave(this.state.activity, this.state.gameMode);
               GameContext current = this.state;
               current.currentElement = new GameScreen(current, null, null);
               return true;
            }

            if (mode == 3) {
               SaveGame.deleteSave(this.state.activity, this.state.gameMode);
               GameContext current = this.state;
               SpecialLevelLoader loader = current.specialHandler;
               current.currentElement = new GameScreen(current, loader.levelGrid, loader.levelMarks);
               return true;
            }
         }

         // Whatever touch-down did not handle goes to the session, and its result becomes the
         // return value.
         handled = this.game.onPress(x, y);
      }

      return handled;
   }

   @Override
   public void drawContent(Canvas canvas) {
      boolean active = this.hasHitAreas() ^ true;
      long elapsed = this.elapsedMillis();
      boolean intro;
      // The first three seconds after the screen starts are drawn in intro mode.
      if (elapsed < 3000L) {
         intro = true;
      } else {
         intro = false;
      }

      this.game.draw(canvas, intro, elapsed);
      this.state.screen.drawSoundButton(canvas, active, false);
      int mode = this.game.mode;
      if (mode == 0 || mode == 2 || mode == 4 || mode == 3) {
         this.state.screen.drawRestartButton(canvas, active, false, this.actionButton, true);
      }

      InfoPanel banner = this.rulesBanner;
      if (banner != null) {
         // The banner's bottom edge sits on the board's top edge.
         banner.draw(canvas, BoardPanel.boardX, BoardPanel.boardY - banner.height);
      }

   }

   @Override
   public void onDragEvent(TouchEvent start, TouchEvent current, int width, int height) {
      super.onDragEvent(start, current, width, height);
      // Each drag step is fed to the session as a fresh press at the current point.
      this.game.onPress((int)current.getX(), (int)current.getY());
   }

   @Override
   public boolean onHit(int x, int y) {
      if (!this.rulesShown) {
         this.rulesShown = true;
         // Runs on the first release only, before that release reaches the session.
         RatingPrompts.setLastWon(this.state, false);
      }

      return this.game.onRelease(x, y);
   }

   @Override
   public void update() {
   }

   /**
    * Runs an exit once. It saves the session, then shows the ScoreScreen for modes 0 and 4 unless
    * paused, otherwise the menu matching the game mode.
    */
   public void applyPendingTransition() {
      if (this.exitRequested) {
         this.exitRequested = false;
         // The session is saved before every exit path, including the paused ones.
         SaveGame.saveGame(this.state.activity, this.game, this.state.gameMode);
         int mode = this.game.mode;
         if (mode == 0 && !this.state.paused) {
            GameContext current = this.state;
            current.currentElement = new ScoreScreen(current, current.gameLevel, 0);
            return;
         }

         if (mode == 4 && !this.state.paused) {
            GameContext current = this.state;
            current.currentElement = new ScoreScreen(current, current.gameLevel, 4);
            return;
         }

         // Only the menu paths flag music to resume; the score screens return above this point.
         if (this.state.soundOn) {
            this.state.screen.musicPending = true;
         }

         if (this.state.gameMode == 4) {
            this.state.currentElement = new MainMenuScreen(this.state);
         } else {
            this.state.currentElement = new MenuScreen(this.state);
         }
      }

   }

   @Override
   public boolean onBackPressed() {
      // Back marks the screen for exit; the transition happens on the next tick.
      this.exitRequested = true;
      this.state.activity.bannerAd.showPrimary();
      return true;
   }

   @Override
   public void onPositionChanged(int position, int mode) {
      this.state.activity.onPositionChanged(position, mode);
   }

   @Override
   public void onTick() {
      super.onTick();
      if (this.restartRequested) {
         this.restartRequested = false;
         // Deleting the save makes the rebuilt screen start a fresh session instead of resuming.
         SaveGame.deleteSave(this.state.activity, this.state.gameMode);
         GameContext current = this.state;
         current.currentElement = new GameScreen(current, this.savedBoard, this.savedTargets);
      } else {
         InfoPanel banner = this.rulesBanner;
         // Once the banner reports finished it is dropped, so it stops drawing.
         if (banner != null && banner.isFinished()) {
            this.rulesBanner = null;
         }

         this.game.update();
         BackgroundScroller loader = this.state.background;
         if (loader != null) {
            loader.release();
         }

         if (this.game.isCompleted()) {
            this.state.background.scroll(this.game.scoreMultiplier);
            GameSession session = this.game;
            int mode = session.mode;
            // Sound 4 plays only when a level mode (0, 2 or 4) completes without gameOver; any
            // other completion plays sound 0.
            if ((mode != 0 && mode != 2 && mode != 4) || session.gameOver) {
               this.state.sounds.playSound(0);
            } else {
               this.state.sounds.playSound(4);
            }

            SaveGame.saveGame(this.state.activity, this.game, this.state.gameMode);
            session = this.game;
            mode = session.mode;
            if (mode == 3) {
               if (session.gameOver) {
                  this.state.specialHandler.recordGame(session.getRemaining());
               }

               this.state.activity.bannerAd.showPrimary();
               this.state.currentElement = new SpecialScreen(this.state);
            } else if (mode == 2) {
               if (session.gameOver) {
                  int best = this.state.levels[2].getEntries()[0].score;
                  int rank = this.state.levels[2].getEntries()[0].extra;
                  // A negative rank or best counts as 0. Example: best 50, rank 2, remaining 10
                  // gives position 3 and total 60; best -1, rank -1, remaining 12 gives position 1
                  // and total 12.
                  int position = (rank >= 0 ? rank : 0) + 1;
                  int total = (best < 0 ? 0 : best) + this.game.getRemaining();
                  this.state.levels[2].insertEntry(total, "", 0, this.game.board.bonusFlags, Assets.defaultMode, position);
                  GameContext current = this.state;
                  current.levels[2].save(current.activity);
               }

               this.state.activity.bannerAd.showPrimary();
               this.state.currentElement = new game.LevelResultScreen(this.state);
            } else if (mode == 4) {
               if (session.gameOver) {
                  // Records the level's remaining value, then inserts the new overall total at the
                  // index of the last active level.
                  this.state.getLevelScores(mode).record(this.game.level, this.game.getRemaining(), true, true);
                  session = this.game;
                  this.state.levels[4].insertEntry(this.state.getLevelScores(session.mode).getTotal(), "", 0, this.game.board.bonusFlags, Assets.defaultMode, this.state.getLevelScores(session.mode).lastActiveIndex());
                  GameContext current = this.state;
                  current.levels[4].save(current.activity);
               }

               this.state.activity.bannerAd.showPrimary();
               this.state.currentElement = new LevelResultScreen(this.state, this.game.mode);
            } else if (mode == 0) {
               if (session.gameOver) {
                  this.state.getLevelScores(mode).record(this.game.level, this.game.getRemaining(), true, true);
                  session = this.game;
                  this.state.levels[0].insertEntry(this.state.getLevelScores(session.mode).getTotal(), "", 0, this.game.board.bonusFlags, Assets.defaultMode, this.state.getLevelScores(session.mode).lastActiveIndex());
                  GameContext current = this.state;
                  current.levels[0].save(current.activity);
               }

               this.state.activity.bannerAd.showPrimary();
               this.state.currentElement = new LevelResultScreen(this.state, this.game.mode);
            } else {
               // Every other mode stores the board's score, with maxCombo and currentRow, and
               // always saves, regardless of gameOver.
               HighScores scores = this.state.levels[1];
               int score = session.getScore();
               scores.insertEntry(score, "", session.board.maxCombo, session.board.bonusFlags, Assets.defaultMode, session.currentRow);
               GameContext current = this.state;
               current.levels[1].save(current.activity);
               this.state.activity.bannerAd.showPrimary();
               this.state.currentElement = new MainMenuScreen2(this.state, true);
            }
         }

         // A pending back press is handled after the completion branch, so its transition replaces
         // any screen set above.
         if (this.exitRequested) {
            this.applyPendingTransition();
         }
      }

   }
}
