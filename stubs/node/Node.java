package node;

import com.kabira.platform.component.Notifier;
import com.kabira.platform.management.ColumnInfo;
import com.kabira.platform.management.Target;
import com.streambase.sb.Server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the node that hosts the container component: starts one engine per name given,
 * loads the component as the node does, and dispatches the commands typed on standard input,
 * one a line: COMMAND TARGET [name=value ...].
 */
public class Node {
    // A word, where a part in double quotes may hold spaces
    private static final Pattern WORD = Pattern.compile("(?:[^\\s\"]|\"[^\"]*\")+");

    public static void main(String[] args) throws Exception {
        for (String name : args) {
            Server.start(name);
        }

        Constructor<?> constructor = Class.forName("com.tibco.ep.sb.administration.container.ContainerNotifier")
                .getDeclaredConstructor();
        constructor.setAccessible(true);
        Notifier notifier = (Notifier) constructor.newInstance();
        notifier.preConfigurationInitialize();

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            List<String> words = new ArrayList<>();
            Matcher matcher = WORD.matcher(line);
            while (matcher.find()) {
                words.add(matcher.group().replace("\"", ""));
            }
            if (words.isEmpty()) {
                continue;
            }
            Map<String, String> values = new LinkedHashMap<>();
            for (String pair : words.subList(Math.min(2, words.size()), words.size())) {
                String[] nameValue = pair.split("=", 2);
                values.put(nameValue[0], nameValue.length == 2 ? nameValue[1] : null);
            }
            if (words.size() < 2 || values.containsValue(null)) {
                System.out.println("failed: expected COMMAND TARGET [name=value ...]");
                continue;
            }

            Target result = Target.dispatch(words.get(0), words.get(1), values);
            if (!result.getColumns().isEmpty()) {
                System.out.println(String.join("\t", result.getColumns().stream().map(ColumnInfo::getName).toList()));
            }
            for (String[] row : result.getRows()) {
                System.out.println(String.join("\t", row));
            }
            if (result.getFailure() != null) {
                System.out.println("failed: " + result.getFailure());
            }
        }

        notifier.postConfigurationTerminate();
    }
}
