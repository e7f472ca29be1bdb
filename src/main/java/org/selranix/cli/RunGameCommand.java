/*
 * Handles the run command. It resolves a world from the -world option and loads the AIs named by
 * -team, then hands both to the launcher. The launcher either runs the game headless or opens it
 * with a renderer. World resolution is shared by validation and execution, and it stops the
 * process with exit code 4 or 5 when a needed world cannot be found.
 */
package org.selranix.cli;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collection;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.selranix.ai.AISource;
import org.selranix.launcher.Launcher;
import org.selranix.world.WorldRepository;
import org.selranix.world.WorldSource;

public class RunGameCommand extends CompilationSelranixCommand {

    private static final String HEADLESS = "headless";
    private static final String WORLD = "world";
    private static final String TEAM = "team";
    private static final String OUT = "out";

    public RunGameCommand() {
        super("run", "Start a specific game and launch renderer with game or run without renderer using -headless option");
    }

    @Override
    protected boolean validate(SelranixCli cli, CommandLine cl) throws Exception {
        // Resolving the world here may already end the process. If it returns, the check passes
        // when a world was found or when the game configuration does not need one.
        WorldSource world = getWorld(cli, cl, cli.getLauncher().getWorldRepository());
        return world != null || !cli.getGameProperties().hasWorld();
    }

    @Override
    public void doRun(SelranixCli cli, CommandLine cl) throws Exception {
        // AIs are loaded before the world is resolved, so an AI loading failure surfaces before
        // any world error.
        Collection<AISource> ais = cli.loadAIs(cl.getOptionValues(TEAM));

        Launcher launcher = cli.getLauncher();
        WorldRepository worldRepo = launcher.getWorldRepository();

        WorldSource world = getWorld(cli, cl, worldRepo);

        if (cl.hasOption(OUT)) {
            launcher.setOutputPath(cl.getOptionValue(OUT));
        }

        if (cl.hasOption(HEADLESS)) {
            launcher.runHeadless(world, ais);
        } else {
            launcher.launchGame(world, ais);
        }
    }

    /**
     * Looks the name up in the world repository first. If that fails, it treats the name as a
     * system classpath resource and loads that file. Null comes back only when no -world was given
     * and the game needs no world; any miss prints the world list and exits.
     */
    public WorldSource getWorld(SelranixCli cli, CommandLine cl, WorldRepository worldRepo) throws UnsupportedEncodingException {
        WorldSource world = null;
        if (cl.hasOption(WORLD)) {
            String worldName = cl.getOptionValue(WORLD);
            world = worldRepo.lookup(worldName);
            if (world == null) {
                URL worldUrl = ClassLoader.getSystemResource(worldName);
                if (worldUrl != null) {
                    // decode any possible url encoding
                    String worldFilePath = URLDecoder.decode(worldUrl.getFile(), "UTF-8");
                    // Only a resource that exists as a plain file on disk is loaded. For example,
                    // a resource packed inside a jar decodes to a path that is not a file, so it
                    // falls through to the error below.
                    if (new File(worldFilePath).exists())
                        world = worldRepo.load(worldFilePath);
                }
                if (world == null) {
                    System.out.println("The world " + worldName + " does not exist.");
                    SelranixWorldsCommand.printWorlds(cli);
                    System.exit(4);
                }
            }
        } else if (cli.getGameProperties().hasWorld() && world == null) {
            System.out.println("The game requires a world to be specified with the -world command line option.");
            SelranixWorldsCommand.printWorlds(cli);
            System.exit(5);
        }
        return world;
    }

    @Override
    public Options getOptions() {
        Options options = new Options();
        options.addOption(HEADLESS, "Start game in headless mode and write game result to file specified by -out");
        options.addOption(SelranixCli.optionWithArg(OUT, "file", "Set output file or folder to write game replay file"));
        options.addOption(SelranixCli.optionWithArg(TEAM, "jar", "Add an AI jar file as a competitor in the game (alternatively an AI class from the classpath can be selected using the fully qualified class name)"));
        options.addOption(SelranixCli.optionWithArg(WORLD, "file", "The map file to use"));
        return options;
    }
}
