/*
 * Base class for libGDX screens that share one loading flow. render() starts asset loading through
 * Assets and steps it each frame, showing a splash image meanwhile. When loading ends it calls
 * Assets.init() and show(), which hands off to the subclass's createScreen(). After that, each
 * frame clamps delta, acts and draws the stage, calls renderScreen(), then draws queued particle
 * effects and drops finished ones. World size is static, so all screens share it, and resize()
 * rescales its width to the display's aspect ratio at a fixed height of 1920.
 */
package com.quarorel.android.canvastutor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

public abstract class GenericScreen implements Screen {

    // canvas tutor
    public static final int AD_H = 150;
    public static final int BUTTON_HEIGHT = 250;
    public static final int BUTTON_WIDTH = 250;
    public static final int BUTTON_PAD = 30;

    // display size
    private static int DISPLAY_WIDTH = 1080;
    private static int DISPLAY_HEIGHT = 1920;

    // world size
    public static int WORLD_WIDTH = 1080;
    /**
     * Static and shared by every screen: the constructor builds its viewport from whatever
     * resize() last set, and the splash layout reads these every frame.
     */
    public static int WORLD_HEIGHT = 1920;

    // Game instance
    protected GdxGame game;

    // generic
    private boolean loading = false;
    protected boolean loadedSplashScreen = false;
    protected boolean showSplashScreen = false;

    protected Stage stage;
    protected Vector3 touchPoint;

    // Utilities
    protected StringBuilder sb;

    // Particle effects
    protected Array<ParticleEffect> effects;

    /**
     * Constructor
     */
    public GenericScreen(GdxGame g) {
        game = g;
        
        stage = new Stage(new ExtendViewport(WORLD_WIDTH, WORLD_HEIGHT));
        effects = new Array<ParticleEffect>();

        // A new screen takes over input at construction, before it is shown.
        Gdx.input.setInputProcessor(stage);
    }

    /**
     * Updates the world size and the viewport, keeping a fixed world height
     */
    @Override
    public void resize(int width, int height) {
        DISPLAY_WIDTH = width;
        DISPLAY_HEIGHT = height;

        // Width follows the display's aspect ratio at a fixed height, truncated to int: 720x1280
        // gives 720*1920/1280 = 1080, and 1080x2400 gives 864. The update below passes only the
        // screen size, with the camera centred.
        WORLD_WIDTH = (int) (DISPLAY_WIDTH * 1920f / DISPLAY_HEIGHT);
        WORLD_HEIGHT = 1920;
        stage.getViewport().update(width, height, true);
    }

    /**
     * Renders the screen.
     */
    @Override
    public void render(float delta) {

        // Enable texturing and clear to white
        Gdx.gl.glEnable(GL20.GL_TEXTURE_2D);
        Gdx.gl.glClearColor(1f, 1f, 1f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        /**
         * Display splash screen
         */
        if (showSplashScreen) {
            // The splash draws before the loading checks, so it still appears on the frame where
            // loading ends; show() clears the flag afterwards.
            renderSplashScreen();
        }

        /**
         * First loading
         */
        if (Assets.manager == null) {
            // The first frame only starts loading and returns; stepping begins on a later frame,
            // once Assets.manager is non-null.
            Assets.load();
            game.getAdHandler().showBanner(false);
            return;
        }

        /**
         * Assets loading process
         */
        Assets.loaded = Assets.manager.update();
        if (!Assets.loaded) {
            loading = true;
            if (!loadedSplashScreen) {
                loadSplashScreen();
            }
            showSplashScreen = true;
        }
        // Runs once, at the end of a loading phase this screen saw; if the first update already
        // reports loaded, loading stays false and nothing here calls show().
        if (loading && Assets.loaded) {
            loading = false;
            Assets.init();
            show();
        }
        
        /**
         * Screen render
         */
        if (!loading && !showSplashScreen) {
            // Caps one step at 0.1 s so a stall or resume does not make the stage jump.
            if (delta > 0.1f) {
                delta = 0.1f;
            }

            stage.act(delta);

            // draw main stage
            stage.draw();

            // extra rendering
            renderScreen(delta);

            // Animate particle effects
            if (effects.size > 0) {
                // Drawn after the stage and renderScreen(), so effects appear on top of both.
                stage.getBatch().begin();
                // Walks backwards so removeIndex(i) cannot shift an unvisited effect into an index
                // already passed; pooled effects go back to their pool.
                for (int i = effects.size - 1; i >= 0; i--) {
                    ParticleEffect p = effects.get(i);
                    p.draw(stage.getBatch(), delta);
                    if (p.isComplete()) {
                        effects.removeIndex(i);
                        if (p instanceof ParticleEffectPool.PooledEffect) {
                            ((ParticleEffectPool.PooledEffect) p).free();
                        }
                    }
                }
                stage.getBatch().end();
            }
        }
    }
    
    /**
     * Loading splash screen
     */
    private void loadSplashScreen() {
        Assets.splashScreen = Assets.loadTexture("data/splash.png");
        Assets.splashScreen.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Assets.splashLogo = new Sprite(Assets.splashScreen, 0, 0, 400, 512);
        loadedSplashScreen = true;
    }

    /**
     * Rendering splash screen
     */
    private void renderSplashScreen() {
        Gdx.gl.glClearColor(1f, 1f, 1f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        final Batch batch = stage.getBatch();
        // The projection is set here because this runs before stage.draw() would set it in the
        // same frame.
        batch.setProjectionMatrix(stage.getCamera().combined);
        batch.begin();
        // Draws the 400x512 region at 1.5x (600x768), centred: with a 1080x1920 world, x = 540 -
        // 300 = 240 and y = 960 - 384 = 576.
        Assets.splashLogo.setBounds(WORLD_WIDTH / 2 - 300, WORLD_HEIGHT / 2 - 384, 600, 768);
        Assets.splashLogo.draw(batch);
        batch.end();
    }

    /**
     * FINAL. Called when this screen becomes the current screen for a Game.
     */
    @Override
    public final void show() {
        // Final, so every screen resets this state; createScreen() runs only once assets are
        // ready, otherwise render() calls show() again when loading finishes.
        showSplashScreen = false;
        touchPoint = new Vector3();
        sb = new StringBuilder();
        if (Assets.loaded) {
            createScreen();
        }
    }

    /**
     * Create custom assets for this screen
     */
    public abstract void createScreen();

    /**
     * Screen custom rendering
     * @param delta 
     */
    public abstract void renderScreen(float delta);

    /**
     * @see com.badlogic.gdx.Screen#pause()
     */
    @Override
    public void pause() {
    }

    /**
     * @see com.badlogic.gdx.Screen#resume()
     */
    @Override
    public void resume() {
    }

    /**
     * Called when this screen is no longer the current screen for a Game.
     */
    @Override
    public void hide() {
        // The stage is created only in the constructor, so after hide() this instance has no
        // usable stage to draw with.
        stage.dispose();
    }

    /**
     * @see com.badlogic.gdx.Screen#dispose()
     */
    @Override
    public void dispose() {
    }
}
