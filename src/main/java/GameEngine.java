/*
 * Runs the demo: main puts a GameEngine panel in a window, and a Swing timer calls tick every 50
 * ms. Updates, drawing and key presses therefore all run on the event thread. Each tick updates
 * every effect, clears the off-screen frame, and has each effect draw into it through
 * Renderer.graphics; repaint then copies the frame to the panel. Static tables load from
 * game.properties and images/N.png when the class loads, and the animation, part and palette
 * tables are read again for each instance. Key presses change fields and the shared values array.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Properties;
import java.util.Random;
import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The game: a 480 x 320 window holding the five effects, which a timer updates and draws about 20
 * times a second. The game data, frameData rows, labels and the animation, part and palette
 * tables, load once from game.properties; the images load once from images/N.png.
 */
final class GameEngine extends Renderer
{
    /**
     * Shared by every instance and never cleared here; the N key reads slot 75 and writes slot 52,
     * so the tests zero it before each engine.
     */
    static int[] values = new int[100];
    /**
     * Static initialisers run in the order written, so DATA must stay above FRAME_DATA and LABELS,
     * which read it through count.
     */
    private static final Properties DATA = GameEngine.loadData();
    /**
     * Indexed by file number; a number with no file keeps a null slot.
     */
    private static final BufferedImage[] IMAGES = GameEngine.loadImages();
    private static final int[][] FRAME_DATA = GameEngine.rows("frameData.");
    private static final String[] LABELS = GameEngine.loadLabels();
    private static final Color BACKGROUND = new Color(24, 32, 48);

    boolean isHidden;
    boolean isPaused;
    int cameraX;
    int cameraY;
    byte[][][] animTable;
    byte[][][] partTable;
    int[][] paletteTable;
    byte[] currentPart;
    int[] currentPalette;
    final BufferedImage frame;
    final FallingBanner particles;
    final FallingBanner banner;
    final SpriteAnimation slider;
    final SpriteAnimation figure;
    final TextBubble bubble;
    private final BaseEffect[] effects;
    private final Random rng;

    GameEngine() {
        this.rng = new Random();
        // Animation entries are pairs and part entries are fours, both cut from comma rows by
        // tuples.
        this.animTable = GameEngine.tuples("anim.", 2);
        this.partTable = GameEngine.tuples("part.", 4);
        this.paletteTable = GameEngine.rows("palette.");
        this.frame = new BufferedImage(480, 320, BufferedImage.TYPE_INT_RGB);
        // The effects get this engine in their constructors, so the tables are loaded first; each
        // is reset only once all five exist.
        this.particles = new FallingBanner(this);
        this.particles.mode = 1;
        this.particles.setPosition(300, 200);
        this.banner = new FallingBanner(this);
        this.banner.mode = 2;
        this.slider = new SpriteAnimation(this);
        this.slider.mode = 1;
        this.figure = new SpriteAnimation(this);
        this.figure.mode = 2;
        this.figure.setPosition(380, 60);
        this.bubble = new TextBubble(this);
        // Array order is update and draw order, so later effects paint over earlier ones.
        this.effects = new BaseEffect[] { this.particles, this.banner, this.slider, this.figure, this.bubble };
        for (final BaseEffect effect : this.effects) {
            effect.reset();
        }
        this.setPreferredSize(new Dimension(this.frame.getWidth(), this.frame.getHeight()));
        // Without focus the panel gets no key events; main asks for focus once the window is
        // shown.
        this.setFocusable(true);
        this.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(final KeyEvent e) {
                GameEngine.this.press(e.getKeyCode());
            }
        });
    }

    public static void main(final String[] args) {
        SwingUtilities.invokeLater(() -> {
            final GameEngine engine = new GameEngine();
            final JFrame window = new JFrame("Effects");
            window.addWindowListener(new WindowAdapter() {
                @Override
                public void windowIconified(final WindowEvent e) {
                    engine.isHidden = true;
                }

                @Override
                public void windowDeiconified(final WindowEvent e) {
                    engine.isHidden = false;
                }
            });
            window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            window.setResizable(false);
            window.add(engine);
            window.pack();
            window.setVisible(true);
            engine.requestFocusInWindow();
            // A javax.swing.Timer fires on the event thread, so tick never runs at the same time
            // as press.
            new Timer(50, e -> engine.tick()).start();
        });
    }

    /**
     * One tick: every effect updates, then each draws once into the frame, which is then shown.
     */
    void tick() {
        // Every effect updates before any draws, so each drawing sees this tick's state of all
        // five.
        for (final BaseEffect effect : this.effects) {
            effect.update();
        }
        // The effects draw through this static context, which points at the frame only until the
        // dispose below.
        Renderer.graphics = this.frame.createGraphics();
        Renderer.graphics.setColor(GameEngine.BACKGROUND);
        // Clearing the whole frame erases the last tick, so anything an effect skips shows as
        // background.
        Renderer.graphics.fillRect(0, 0, this.frame.getWidth(), this.frame.getHeight());
        for (final BaseEffect effect : this.effects) {
            effect.draw();
            effect.drawExtra();
        }
        Renderer.graphics.dispose();
        this.repaint();
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        g.drawImage(this.frame, 0, 0, null);
    }

    private void press(final int key) {
        switch (key) {
            case KeyEvent.VK_P: {
                this.isPaused = !this.isPaused;
                break;
            }
            case KeyEvent.VK_R: {
                for (final BaseEffect effect : this.effects) {
                    effect.restart();
                }
                break;
            }
            case KeyEvent.VK_N: {
                // Steps values[52] to the next six-number record of frameData row 30 + values[75],
                // wrapping to 0: a 24-number row has 4 records, so presses give 1, 2, 3, 0. The
                // bubble is reset so it takes up the new record.
                GameEngine.values[52] = (GameEngine.values[52] + 1) % (GameEngine.frameData()[30 + GameEngine.values[75]].length / 6);
                this.bubble.reset();
                break;
            }
            case KeyEvent.VK_LEFT: {
                this.cameraX -= 4;
                break;
            }
            case KeyEvent.VK_RIGHT: {
                this.cameraX += 4;
                break;
            }
            case KeyEvent.VK_UP: {
                this.cameraY -= 4;
                break;
            }
            case KeyEvent.VK_DOWN: {
                this.cameraY += 4;
                break;
            }
            case KeyEvent.VK_0:
            case KeyEvent.VK_1:
            case KeyEvent.VK_2:
            case KeyEvent.VK_3:
            case KeyEvent.VK_4: {
                // VK_0 to VK_4 are consecutive codes, so this gives states 0 to 4, rewound to the
                // first frame.
                this.figure.state = key - KeyEvent.VK_0;
                this.figure.frameIndex = 0;
                break;
            }
            case KeyEvent.VK_S: {
                // Toggles frameSet between 0 and 1 and starts the slide again in state 1.
                this.slider.frameSet = 1 - this.slider.frameSet;
                this.slider.state = 1;
                this.slider.frameIndex = 0;
                break;
            }
        }
    }

    static BufferedImage[] images() {
        return GameEngine.IMAGES;
    }

    static int[][] frameData() {
        return GameEngine.FRAME_DATA;
    }

    static String[] labels() {
        return GameEngine.LABELS;
    }

    static int frameWidth() {
        return GameEngine.images()[82].getWidth();
    }

    static int frameHeight() {
        return GameEngine.images()[82].getHeight();
    }

    /**
     * The camera is set once the arrow keys have moved it off its origin.
     */
    static boolean hasCamera(final GameEngine g) {
        return g.cameraX != 0 || g.cameraY != 0;
    }

    void drawSprite(final int n, final int x, final int y, final int anchor, final int flip) {
        this.drawImage(GameEngine.images()[n], x, y, anchor, flip);
    }

    /**
     * A whole number from min to max, both included.
     */
    int random(final int min, final int max) {
        // nextInt takes the count max - min + 1 and needs it positive, so max must be at least
        // min; random(0, 3) calls nextInt(4) and returns 0 to 3.
        return min + this.rng.nextInt(max - min + 1);
    }

    private static Properties loadData() {
        final Properties data = new Properties();
        try (InputStream in = GameEngine.class.getResourceAsStream("/game.properties")) {
            data.load(in);
        }
        catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
        return data;
    }

    private static BufferedImage[] loadImages() {
        final BufferedImage[] images = new BufferedImage[115];
        try {
            for (int n = 0; n < images.length; ++n) {
                final URL url = GameEngine.class.getResource("/images/" + n + ".png");
                if (url != null) {
                    images[n] = ImageIO.read(url);
                }
            }
        }
        catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
        return images;
    }

    /**
     * One more than the highest index n of the keys prefix + n.
     */
    private static int count(final String prefix) {
        // Each matching key must end in a whole number, or parseInt throws; keys anim.0 and anim.3
        // give 4, no match gives 0, and gaps still count as rows.
        return GameEngine.DATA.stringPropertyNames().stream().filter(key -> key.startsWith(prefix)).mapToInt(key -> Integer.parseInt(key.substring(prefix.length())) + 1).max().orElse(0);
    }

    private static String[] loadLabels() {
        final String[] labels = new String[GameEngine.count("label.")];
        for (int n = 0; n < labels.length; ++n) {
            labels[n] = GameEngine.DATA.getProperty("label." + n);
        }
        return labels;
    }

    /**
     * The rows keyed prefix + n, each a list of whole numbers split by commas; a missing row is
     * null.
     */
    private static int[][] rows(final String prefix) {
        final int[][] rows = new int[GameEngine.count(prefix)][];
        for (int n = 0; n < rows.length; ++n) {
            final String row = GameEngine.DATA.getProperty(prefix + n);
            if (row != null) {
                // Fields are trimmed, so "1, 2,3" gives [1, 2, 3].
                rows[n] = Arrays.stream(row.split(",")).mapToInt(field -> Integer.parseInt(field.trim())).toArray();
            }
        }
        return rows;
    }

    /**
     * The rows keyed prefix + n, each cut into entries of width bytes.
     */
    private static byte[][][] tuples(final String prefix, final int width) {
        // Every row from 0 to the highest must be present and hold a multiple of width numbers: 6
        // numbers with width 2 give entries [a, b], [c, d], [e, f]. Each number is cast to byte,
        // so 200 becomes -56.
        final int[][] rows = GameEngine.rows(prefix);
        final byte[][][] table = new byte[rows.length][][];
        for (int n = 0; n < rows.length; ++n) {
            table[n] = new byte[rows[n].length / width][width];
            for (int i = 0; i < rows[n].length; ++i) {
                table[n][i / width][i % width] = (byte)rows[n][i];
            }
        }
        return table;
    }
}
