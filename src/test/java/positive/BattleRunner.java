package positive;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.RobotSpecification;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.BattleErrorEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;

/**
 * Runs Portia in the Robocode engine against the given sample robots, printing Portia's own
 * console output and the results table. The engine's home is target/robocode-home; its robots/
 * folder gets Portia's compiled classes and the sample robots' jar, and keeps Portia's data files
 * from one battle to the next.
 * Usage: BattleRunner ROUNDS OPPONENT [OPPONENT...]; -Dwindow=true shows Robocode's window.
 */
public class BattleRunner extends BattleAdaptor
{
    public static final File HOME = new File("target/robocode-home");

    /** Portia's console output over the whole battle. */
    public final StringBuilder output = new StringBuilder();
    /** The ids of the bullets Portia fired. */
    public final Set<Integer> bullets = new HashSet<>();
    public BattleResults[] results;
    private final boolean echo;

    BattleRunner(boolean echo)
    {
        this.echo = echo;
    }

    public static void main(String[] args) throws IOException
    {
        // args[0] is the round count and every later argument an opponent; with no arguments,
        // copyOfRange throws.
        String[] opponents = java.util.Arrays.copyOfRange(args, 1, args.length);
        // Boolean.getBoolean reads the system property named window, so only -Dwindow=true shows
        // the window.
        BattleRunner runner = new BattleRunner(true).play(Integer.parseInt(args[0]), Boolean.getBoolean("window"), opponents);
        System.out.printf("%n%-4s %-22s %7s %9s %9s %7s %6s%n", "Rank", "Robot", "Score", "Survival", "BulletDmg", "Firsts", "Shots");
        for (BattleResults r : runner.results)
            System.out.printf("%-4d %-22s %7d %9d %9d %7d %6s%n", r.getRank(), r.getTeamLeaderName(), r.getScore(), r.getSurvival(),
                    r.getBulletDamage(), r.getFirsts(), r.getTeamLeaderName().startsWith("positive.Portia") ? runner.bullets.size() : "");
        System.exit(0);
    }

    /** Installs the robots into the engine's home and plays one battle to its end. */
    public BattleRunner play(int rounds, boolean window, String... opponents) throws IOException
    {
        installRobots();
        RobocodeEngine.setLogMessagesEnabled(false);
        RobocodeEngine engine = new RobocodeEngine(HOME);
        engine.addBattleListener(this);
        engine.setVisible(window);
        // The wildcard finds Portia's class with any suffix; the length check fails when any name
        // does not resolve.
        RobotSpecification[] robots = engine.getLocalRepository("positive.Portia*," + String.join(",", opponents));
        if (robots.length != opponents.length + 1)
            throw new IllegalArgumentException("robots not found: " + String.join(",", opponents));
        // An 800 by 600 field. Passing true makes runBattle wait for the end, so results are set
        // before close.
        engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(800, 600), robots), true);
        engine.close();
        return this;
    }

    static void installRobots() throws IOException
    {
        Path robots = HOME.toPath().resolve("robots");
        Path classes = Path.of("target/classes/positive");
        Files.createDirectories(robots.resolve("positive"));
        // The engine measures its CPU constant, the time a robot may take per turn, on an idle
        // machine; a fixed 20 ms keeps class loading and JIT warm-up in the first turns, on a
        // loaded two-core machine, from skipping turns.
        Path config = HOME.toPath().resolve("config/robocode.properties");
        // Written only when absent, so an existing config file stays as it is.
        if (!Files.exists(config))
        {
            Files.createDirectories(config.getParent());
            Files.writeString(config, "robocode.cpu.constant=20000000\n");
        }
        try (Stream<Path> files = Files.list(classes))
        {
            // Copies the package folder's own entries, replacing older copies.
            for (Path f : (Iterable<Path>) files::iterator)
                Files.copy(f, robots.resolve("positive").resolve(f.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        }
        // The samples jar is located from where sample.Walls was loaded.
        Path samples = Path.of(sample.Walls.class.getProtectionDomain().getCodeSource().getLocation().getPath());
        Files.copy(samples, robots.resolve("robocode.samples.jar"), StandardCopyOption.REPLACE_EXISTING);
    }

    @Override
    public void onTurnEnded(TurnEndedEvent event)
    {
        for (IRobotSnapshot robot : event.getTurnSnapshot().getRobots())
        {
            // Only Portia's output and bullets are gathered.
            if (!robot.getName().startsWith("positive.Portia"))
                continue;
            String text = robot.getOutputStreamSnapshot();
            if (text != null && !text.isEmpty())
            {
                output.append(text);
                if (echo)
                    System.out.print(text);
            }
            for (IBulletSnapshot b : event.getTurnSnapshot().getBullets())
                if (b.getOwnerIndex() == robot.getRobotIndex())
                    bullets.add(b.getBulletId());
        }
    }

    @Override
    public void onBattleCompleted(BattleCompletedEvent event)
    {
        results = event.getSortedResults();
    }

    @Override
    public void onBattleError(BattleErrorEvent event)
    {
        // Errors also go into output, so callers that read output see them.
        output.append("BATTLE ERROR: ").append(event.getError()).append('\n');
        if (echo)
            System.out.println("BATTLE ERROR: " + event.getError());
    }
}
