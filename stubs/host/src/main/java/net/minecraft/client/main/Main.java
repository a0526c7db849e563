/*
 * Unlike the game's launcher, which parses launch arguments and renders at frame rate, this host
 * ticks once per input line and exits when input ends.
 */
package net.minecraft.client.main;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.caffeinemc.mods.sodium.api.config.ConfigEntryPoint;
import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.OptionBuilder;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.commands.CommandBuildContext;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Example host, part of the game's stand-in (stubs/): does the game's and Fabric Loader's part in
 * starting the mod, and no more. It opens a hidden OpenGL 3.3 core window, runs the entrypoints,
 * builds the Sodium video-settings pages, registers the client commands, then reads standard input,
 * one line a tick: "/command", "key &lt;mapping&gt;", "option &lt;id&gt; &lt;value&gt;",
 * "underwater on|off", "pause on|off". Each tick ends with one rendered frame.
 */
public final class Main {

    /** The mixin injection points in the order the game reaches them in one frame. */
    private static final List<String> FRAME_ORDER = List.of(
            "GameRenderer.render HEAD", "GameRenderer.renderLevel HEAD",
            "LevelRenderer.renderLevel HEAD", "LevelRenderer.renderLevel TAIL",
            "GameRenderer.renderLevel TAIL", "GameRenderer.render TAIL");

    private Main() {}

    public static void main(String[] args) throws Exception {
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start");
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        long window = GLFW.glfwCreateWindow(854, 480, "NorteTro", 0L, 0L);
        if (window == 0L) throw new IllegalStateException("No OpenGL 3.3 core window");
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();

        FabricLoader loader = FabricLoader.getInstance();
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        ConfigBuilder videoSettings = new ConfigBuilder();
        loader.getEntrypoints("sodium:config_api_user", ConfigEntryPoint.class)
                .forEach(entrypoint -> entrypoint.registerConfigLate(videoSettings));
        Map<String, OptionBuilder<?>> options = new LinkedHashMap<>();
        videoSettings.getModOptions().forEach(mod -> mod.getPages().forEach(page -> {
            System.out.println("Page " + page.getName().getString());
            page.getGroups().forEach(group -> group.getOptions().forEach(option -> {
                options.put(option.getId().toString(), option);
                System.out.println("  " + option.getId() + " = " + option.getValue());
            }));
        }));

        Minecraft mc = Minecraft.getInstance();
        // Mixins are woven here only after the entrypoints have run; in the game, Mixin applies
        // them to each target class as it loads.
        Map<String, List<Runnable>> injections = weaveMixins(loader, mc);
        mc.player = new LocalPlayer();
        mc.level = new ClientLevel();
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext());
        FabricClientCommandSource chat = message -> System.out.println("[Chat] " + message.getString());

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split(" +");
            System.out.println("> " + line);
            if (line.startsWith("/")) {
                try {
                    dispatcher.execute(line.substring(1), chat);
                } catch (CommandSyntaxException e) {
                    System.out.println("[Chat] " + e.getMessage());
                }
            } else if (words[0].equals("key")) {
                KeyMappingHelper.find(words[1]).orElseThrow().click();
            } else if (words[0].equals("option")) {
                options.get(words[1]).set(words[2]);
            } else if (words[0].equals("underwater")) {
                mc.player.underWater = words[1].equals("on");
            } else if (words[0].equals("pause")) {
                mc.setPaused(words[1].equals("on"));
            }
            // The tick event fires once per input line, not twenty times a second as in the game.
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);

            GL11.glClearColor(0.45f, 0.65f, 1f, 1f);
            GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
            // Only the mod's handlers run at each point; none of the game's own rendering runs
            // between them.
            FRAME_ORDER.forEach(point -> injections.getOrDefault(point, List.of()).forEach(Runnable::run));
            GLFW.glfwSwapBuffers(window);
        }
        System.out.println(Files.readString(loader.getConfigDir().resolve("nortetro.json")));
        GLFW.glfwDestroyWindow(window);
        GLFW.glfwTerminate();
    }

    /**
     * Loads each mixin of the mods' configs as Fabric Loader leaves it in the game: its handlers
     * run on an instance of the target class. Here the mixin class itself becomes a subclass of its
     * target, and that instance is the game renderer where the target is GameRenderer. Returns the
     * handlers by "Target.method AT".
     */
    private static Map<String, List<Runnable>> weaveMixins(FabricLoader loader, Minecraft mc) throws Exception {
        ClassLoader parent = Main.class.getClassLoader();
        Map<String, List<Runnable>> injections = new LinkedHashMap<>();
        for (String config : loader.getMixinConfigs()) {
            JsonObject json;
            try (InputStream stream = parent.getResourceAsStream(config)) {
                json = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            // Only the client list is read; Mixin also applies a config's common mixins list.
            for (var mixin : json.getAsJsonArray("client")) {
                String name = json.get("package").getAsString() + "." + mixin.getAsString();
                ClassNode node = new ClassNode();
                try (InputStream stream = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
                    new ClassReader(stream).accept(node, 0);
                }
                AnnotationNode annotation = node.invisibleAnnotations.stream()
                        .filter(a -> a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")).findFirst().orElseThrow();
                // Only the first class in the @Mixin value is woven, though Mixin applies a mixin
                // to each target it lists.
                String target = ((Type) ((List<?>) annotation.values.get(1)).get(0)).getInternalName();
                for (MethodNode method : node.methods) {
                    if (!method.name.equals("<init>")) continue;
                    for (AbstractInsnNode insn : method.instructions) {
                        if (insn instanceof MethodInsnNode call && call.getOpcode() == Opcodes.INVOKESPECIAL
                                && call.owner.equals(node.superName)) call.owner = target;
                    }
                }
                node.superName = target;
                node.access &= ~Opcodes.ACC_ABSTRACT;
                ClassWriter writer = new ClassWriter(0);
                node.accept(writer);
                Class<?> woven = new WovenClassLoader(parent).define(name, writer.toByteArray());
                Object instance = woven.getDeclaredConstructor().newInstance();
                if (instance instanceof GameRenderer renderer) mc.gameRenderer = renderer;
                String targetName = target.substring(target.lastIndexOf('/') + 1);
                for (Method handler : woven.getDeclaredMethods()) {
                    Inject inject = handler.getAnnotation(Inject.class);
                    if (inject == null) continue;
                    handler.setAccessible(true);
                    String point = targetName + "." + inject.method()[0] + " " + inject.at()[0].value();
                    injections.computeIfAbsent(point, p -> new ArrayList<>()).add(() -> {
                        try {
                            // Handlers get only a non-cancellable CallbackInfo; Mixin also passes
                            // the target method's arguments and honours the cancellable flag of
                            // @Inject.
                            handler.invoke(instance, new CallbackInfo(handler.getName(), false));
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(point, e);
                        }
                    });
                }
            }
        }
        return injections;
    }

    /** Defines one woven mixin class beside the mod's classes, which it resolves through its parent. */
    private static final class WovenClassLoader extends ClassLoader {

        WovenClassLoader(ClassLoader parent) {
            super(parent);
        }

        Class<?> define(String name, byte[] bytes) {
            return defineClass(name, bytes, 0, bytes.length);
        }
    }
}
