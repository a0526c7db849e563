package dev.nortetro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandBuildContext;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

/** What the tests share: the game's start of the mod, its output, and an OpenGL context. */
public final class TestSupport {

    private static long window;

    private TestSupport() {}

    public static Path configFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("nortetro.json");
    }

    /** The saved config file as JSON. */
    public static JsonObject savedConfig() {
        try {
            return JsonParser.parseString(Files.readString(configFile())).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Removes the saved config, then runs the "main" and "client" entrypoints as the game does. */
    public static void startClient() {
        try {
            Files.deleteIfExists(configFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        FabricLoader loader = FabricLoader.getInstance();
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
    }

    /** The client commands, registered as when the game joins a world. */
    public static CommandDispatcher<FabricClientCommandSource> commands() {
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext());
        return dispatcher;
    }

    /** Types a command into chat; its feedback is added to the list. */
    public static int run(String command, List<String> feedback) throws CommandSyntaxException {
        return commands().execute(command, message -> feedback.add(message.getString()));
    }

    /** Everything printed to standard output and to the log (standard error) while the action runs. */
    public static String output(Runnable action) {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(buffer, true, StandardCharsets.UTF_8);
        System.setOut(capture);
        System.setErr(capture);
        try {
            action.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /** The ids of the post chains processed in the output, in order. */
    public static List<String> processedChains(String output) {
        return output.lines().filter(l -> l.startsWith("[PostChain] ")).map(l -> l.substring(12)).toList();
    }

    /** A hidden window whose OpenGL 3.3 core context is current on this thread, as the game's is. */
    public static void openGlContext() {
        if (window != 0L) return;
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start (run under xvfb-run)");
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        window = GLFW.glfwCreateWindow(64, 64, "test", 0L, 0L);
        if (window == 0L) throw new IllegalStateException("No OpenGL 3.3 core context");
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
    }

    /** Compiles one shader stage; fails the test with the driver's log when it does not compile. */
    public static int compile(int type, String source) {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        assertEquals(GL11.GL_TRUE, GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS), GL20.glGetShaderInfoLog(shader));
        return shader;
    }

    /** A linked program of a vertex and a fragment shader, the first vertex attribute at location 0. */
    public static int program(String vertex, String fragment) {
        int program = GL20.glCreateProgram();
        GL20.glAttachShader(program, compile(GL20.GL_VERTEX_SHADER, vertex));
        GL20.glAttachShader(program, compile(GL20.GL_FRAGMENT_SHADER, fragment));
        GL20.glLinkProgram(program);
        assertNotEquals(GL11.GL_FALSE, GL20.glGetProgrami(program, GL20.GL_LINK_STATUS), GL20.glGetProgramInfoLog(program));
        return program;
    }
}
