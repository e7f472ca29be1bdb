/*
 * Lists the AI sources known to the launcher, sorted by name, either as a JSON array of name and
 * path objects or as a two-column text table.
 */
package org.selranix.cli;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelranixTeamsCommand extends NamedSelranixCommand implements SelranixCliCommand {
    private static final String JSON = "json";

    public SelranixTeamsCommand() {
        super("teams", "Print out a list of AIs found");
    }

    @Override
    public void run(SelranixCli cli, CommandLine cl) {
        if (cl.hasOption(JSON)) {
            JSONArray teams = new JSONArray();
            cli.getAiSources().stream()
                    .sorted((ai1, ai2) -> ai1.getName().compareTo(ai2.getName()))
                    .forEach(aiSource -> {
                        JSONObject team = new JSONObject();
                        team.put("name", aiSource.getName());
                        team.put("path", aiSource.toString());
                        teams.put(team);
                    });
            // JSON goes straight to System.out, and showTitle below suppresses the banner in this
            // mode, so the output is a single JSON line with no banner around it.
            System.out.println(teams.toString());
        } else {
            System.out.println("Team                          Location");
            cli.printRepeat("=", SelranixCli.WIDTH);
            cli.getAiSources().stream()
                    .sorted((ai1, ai2) -> ai1.getName().compareTo(ai2.getName()))
                    .forEach(aiSource -> cli.getConsoleOut().println(String.format("%-28s  %s", aiSource.getName(), aiSource.toString())));
        }
    }

    @Override
    public Options getOptions() {
        Options options = new Options();
        options.addOption(JSON, "Print output in JSON format");
        return options;
    }

    @Override
    public boolean showTitle(CommandLine commandLine) {
        return !commandLine.hasOption(JSON);
    }
}
