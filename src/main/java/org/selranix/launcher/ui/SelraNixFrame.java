/*
 * Main launcher window whose CardLayout holds a selector card and a gameplay card, or just the
 * gameplay card; flip() moves between them. Both factory methods build the frame and add the
 * panels, then configureWindow sizes, places and shows it, and the frame saves its size and
 * location when it closes. startGame, loadReplay and loadReplayFromServer each give the gameplay
 * panel a fresh Renderer, and replays run on the launcher's executor through a GameReplayer.
 * submitAI uploads ais/competitor.jar to the mission control server together with a team id typed
 * in by the user.
 */
package org.selranix.launcher.ui;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.selranix.ai.AISource;
import org.selranix.ai.JarFileAISource;
import org.selranix.api.logger.Logger;
import org.selranix.game.GameConfiguration;
import org.selranix.game.replay.GameReplayer;
import org.selranix.launcher.Launcher;
import org.selranix.launcher.Renderer;
import org.selranix.listener.GameListener;
import org.selranix.world.WorldSource;
import org.json.JSONObject;

public class SelraNixFrame extends JFrame {

    private static Logger LOGGER = Logger.getLogger(SelraNixFrame.class);

    /**
     * Minimum size applied in both windowed and full-screen mode.
     */
    private static final Dimension MINIMUM_WINDOW_SIZE = new Dimension(800, 500);

    /**
     * Card layout of the content pane; cards are added under the names "Selector" and "Gameplay".
     */
    private final CardLayout switcher;
    private Launcher launcher;
    private GameplayPanel gameplayPanel;
    /**
     * Loaded when the field is initialised, before the constructor body runs, so the settings are
     * already there for configureWindow and toggleFullscreen.
     */
    private LauncherSettings uiSettings = LauncherSettings.load();

    private SelraNixFrame(Launcher launcher) {
        super(launcher.getGameProperties().getGameTitle());
        this.launcher = launcher;
        this.switcher = new CardLayout();
        setLayout(this.switcher);
    }

    /**
     * With two cards this toggles between selector and gameplay; a game-only frame has one card,
     * so it stays put.
     */
    public void flip() {
        switcher.next(getContentPane());
    }

    /**
     * True when any window holds full screen on the default device, not only this frame.
     */
    public boolean isFullscreen() {
        final GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice();
        final Window current = device.getFullScreenWindow();
        if (current == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Decoration can only change while the frame is not displayable, so the frame is hidden and
     * disposed before setUndecorated, then pack and setVisible bring it back. Entering full screen
     * sizes the frame to the display mode. Leaving restores the size last saved in the settings.
     * If another window holds full screen, the method does nothing.
     */
    public void toggleFullscreen() {
        final GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice();
        final Window current = device.getFullScreenWindow();
        if (current == null) {
            setVisible(false);
            dispose();
            setUndecorated(true);
            device.setFullScreenWindow(this);
            Dimension size = new Dimension(device.getDisplayMode().getWidth(),
                    device.getDisplayMode().getHeight());
            setMinimumSize(MINIMUM_WINDOW_SIZE);
            setPreferredSize(size);
            pack();
            setVisible(true);
        } else if (current.equals(this)) {
            setVisible(false);
            dispose();
            setUndecorated(false);
            device.setFullScreenWindow(null);
            setMinimumSize(MINIMUM_WINDOW_SIZE);
            setPreferredSize(uiSettings.getWindowSize());
            pack();
            setVisible(true);
        }
    }

    /**
     * The look and feel is set before any component is built so the panels use Metal. The selector
     * is added first, which makes it the card shown at start.
     */
    public static SelraNixFrame create(String title, Launcher launcher) throws Exception {
        UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");

        SelraNixFrame frame = new SelraNixFrame(launcher);
        SelectorPanel selectorPanel = SelectorPanel.create(frame, launcher);
        frame.add(selectorPanel, "Selector");

        GameplayPanel gameplayPanel = GameplayPanel.create(frame, launcher, launcher.createRenderer());
        frame.setGameplayPanel(gameplayPanel);
        frame.add(gameplayPanel, "Gameplay");

        configureWindow(frame);
        return frame;
    }

    public static void configureWindow(final SelraNixFrame frame) {
        Dimension windowSize = frame.getSettings().getWindowSize();
        frame.setMinimumSize(MINIMUM_WINDOW_SIZE);
        frame.setPreferredSize(windowSize);

        // EXIT_ON_CLOSE exits only after the window listeners have run, so the closing handler
        // below still saves size and location.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                try {
                    LOGGER.debug("Closing");
                    System.out.println();
                    frame.getSettings().setWindowSize(frame.getSize());
                    frame.getSettings().setWindowLocation(frame.getLocation());
                    frame.getSettings().save();
                    LOGGER.info("Closed");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // With no saved location the window is centred using its packed size: on a 1920x1080
        // screen a 1200x750 frame goes to (360, 165).
        Point location = frame.getSettings().getWindowLocation();
        if (frame.getSettings().getWindowLocation() == null) {
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            location = new Point(
                    dim.width / 2 - frame.getSize().width / 2,
                    dim.height / 2 - frame.getSize().height / 2);
        }

        frame.setLocation(location);
        frame.setVisible(true);
    }

    private void setGameplayPanel(GameplayPanel gameplayPanel) {
        this.gameplayPanel = gameplayPanel;
    }

    public LauncherSettings getSettings() {
        return uiSettings;
    }

    /**
     * Builds a frame with only the gameplay card, driven by a renderer that the caller supplies.
     */
    public static SelraNixFrame createGameOnly(String title, Launcher launcher, Renderer renderer)
            throws Exception {
        UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");

        SelraNixFrame frame = new SelraNixFrame(launcher);

        GameplayPanel gameplayPanel = GameplayPanel.create(frame, launcher, renderer);
        gameplayPanel.setRenderer(renderer);
        frame.setGameplayPanel(gameplayPanel);
        frame.add(gameplayPanel, "Gameplay");

        configureWindow(frame);
        return frame;
    }

    /**
     * The launcher starts the game and returns the renderer the panel draws from; the world name
     * and each AI's name, keyed by its list index, are then saved for the next launch.
     */
    public void startGame(WorldSource worldSource, List<AISource> selectedAIs) {
        Renderer renderer = launcher.startGame(worldSource, selectedAIs);
        gameplayPanel.setRenderer(renderer);

        // Save setting.
        uiSettings.setWorld(worldSource.getName());
        for (int i = 0; i < selectedAIs.size(); i++) {
            uiSettings.setAI(i, selectedAIs.get(i).getName());
        }
        uiSettings.save();
    }

    /**
     * The chooser opens in the home "bin" folder. The replay runs on the launcher's executor, and
     * only after the user approves a file.
     */
    public boolean loadReplay() {
        JFileChooser fileChooser = new JFileChooser(new File(Launcher.getHome(), "bin"));
        int buttonPress = fileChooser.showOpenDialog(this);
        File replayFile = fileChooser.getSelectedFile();

        Renderer renderer = launcher.createRenderer();
        gameplayPanel.setRenderer(renderer);

        GameListener gameListener = renderer.getGameListener();
        boolean success = buttonPress == JFileChooser.APPROVE_OPTION;
        if (success) {
            launcher.getExecutor().execute(new GameReplayer(gameListener, replayFile));
        }
        return success;
    }

    /**
     * Replays are cached as replay/<id>.replay under the launcher home and downloaded only when
     * missing. The server returns a zip, and only its turns.json entry is kept. Any exception is
     * printed and yields false.
     */
    public boolean loadReplayFromServer(String id) {
        try {
            File replayDir = new File(Launcher.getHome(), "replay/");
            if (!replayDir.exists())
                replayDir.mkdirs();
            File replayFile = new File(replayDir, id + ".replay");
            if (!replayFile.exists()) {
                URI uri = new URI(GameConfiguration.getInstance().getMissionControlUrl() + "replays/" + id + "/");
                HttpGet get = new HttpGet(uri);
                try (CloseableHttpClient client = HttpClientBuilder.create().build();
                        ZipInputStream zis = new ZipInputStream(client.execute(get).getEntity().getContent())) {
                    ZipEntry entry = zis.getNextEntry();
                    boolean foundEntry = false;
                    while (entry != null) {
                        // Entries other than turns.json are skipped until the stream runs out.
                        if (!"turns.json".equals(entry.getName())) {
                            entry = zis.getNextEntry();
                            continue;
                        }
                        // A copy broken off is deleted, so that no cut replay stays in the cache.
                        try (FileOutputStream fos = new FileOutputStream(replayFile)) {
                            int inByte;
                            // On a ZipInputStream, read returns -1 at the end of the current
                            // entry, so only turns.json's bytes are copied.
                            while ((inByte = zis.read()) != -1) {
                                fos.write(inByte);
                            }
                        } catch (IOException e) {
                            replayFile.delete();
                            throw e;
                        }
                        foundEntry = true;
                        break;
                    }
                    zis.closeEntry();
                    // No turns.json in the archive means nothing was written, so no cached file is
                    // left behind.
                    if (!foundEntry) {
                        LOGGER.error("Could not unzip replay file");
                        return false;
                    }
                }
            }

            // The replay is then played from the cached file on the executor, in the same way as a
            // local replay.
            Renderer renderer = launcher.createRenderer();
            gameplayPanel.setRenderer(renderer);

            GameListener gameListener = renderer.getGameListener();
            launcher.getExecutor().execute(new GameReplayer(gameListener, replayFile));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Any exception along the way, including a failed request or a response that is not JSON, ends
     * in a generic error dialog.
     */
    public void submitAI() {
        try {
            URI uri = new URI(GameConfiguration.getInstance().getMissionControlUrl() + "ai");
            File file = new File(Launcher.getHome(), "ais/competitor.jar");

            if (!file.exists()) {
                alert("Missing File", "Could not find competitor.jar in "
                        + file.getParentFile().getAbsolutePath() + ".", false);
                return;
            }

            String password = JOptionPane.showInputDialog(this, "Please enter your team id");
            // showInputDialog returns null on cancel, and blank input is rejected before any
            // request is made.
            if (password == null || password.trim().length() == 0) {
                alert("Error", "Invalid password", false);
                return;
            }

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.addBinaryBody("aiJar", file,
                    ContentType.create("application/octet-stream"), file.getName());
            // The team name sent to the server is the name read from the jar itself, not the id
            // the user typed.
            builder.addTextBody("teamName",
                    new JarFileAISource(0, file).getName(),
                    ContentType.create("text/plain", Consts.UTF_8));
            builder.addTextBody("password", password);
            HttpClient client = HttpClientBuilder.create().build();
            HttpPost post = new HttpPost(uri);
            post.setEntity(builder.build());
            HttpResponse response = client.execute(post);

            String body = EntityUtils.toString(response.getEntity(), "UTF-8");
            // The response body must be a JSON object with a "message" string, and that text is
            // what the dialog shows.
            body = new JSONObject(body).getString("message");
            LOGGER.error("Upload [" + response.getStatusLine().getStatusCode() + "]: " + body);
            // Status codes of 400 and above count as failures; any lower code is reported as
            // success.
            if (response.getStatusLine().getStatusCode() >= 400) {
                alert("Upload Error", body, false);
            } else {
                alert("Upload Success", body, true);
            }

        } catch (Exception e) {
            LOGGER.error("Error uploading competitor.jar to server", e);
            alert("Error Uploading File", "Could not upload competitor.jar to server.", false);
        }
    }

    /**
     * Success shows an information dialog; anything else shows an error dialog.
     */
    private void alert(String title, String message, boolean success) {
        int messageType = success ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE;
        JOptionPane.showMessageDialog(this, message, title, messageType);
    }

}
