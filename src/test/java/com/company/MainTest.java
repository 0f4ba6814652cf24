/*
 * Runs Main end to end on a resource text, then reads back the out.json and out.txt it writes into
 * the working directory. It checks that the reported offsets, texts and group count match the
 * input. Two more tests call sentence parsing and model training directly and inspect Main's
 * static sentence lists and the model file they produce.
 */
package com.company;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import opennlp.tools.sentdetect.SentenceDetectorME;
import opennlp.tools.sentdetect.SentenceModel;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;

public class MainTest {
    static final String INPUT = "src/test/resources/input.txt";

    //Main keeps its groups in a static map: main runs once in this JVM, here alone
    @Test
    public void mainFindsRepeatedBlocks() throws Exception {
        Main.main(new String[]{INPUT});
        String text = Main.readFile(INPUT, StandardCharsets.UTF_8);

        JSONObject out = (JSONObject) new JSONParser().parse(new FileReader("out.json"));
        JSONArray groups = (JSONArray) out.get("groups");
        assertEquals(2, groups.size());
        Set<List<Long>> starts = new HashSet<>();
        for (Object group : groups) {
            List<Long> groupStarts = new ArrayList<>();
            for (Object o : (JSONArray) ((JSONObject) group).get("dublicates")) {
                JSONObject dub = (JSONObject) o;
                // json-simple parses whole numbers as Long, so the casts below go through Long
                // before narrowing for substring.
                long start = (Long) dub.get("start_index");
                long end = (Long) dub.get("end_index");
                //the offsets cover exactly the block given as text
                assertEquals(text.substring((int) start, (int) end).replaceAll("\\s+", " "),
                        ((String) dub.get("text")).trim().replaceAll("\\s+", " "));
                groupStarts.add(start);
            }
            // Each group's starts keep the order of its duplicates, while the set ignores the
            // order of groups.
            starts.add(groupStarts);
        }
        //the verbatim block and the changed block, each with its repeat; unrelated paragraphs in none
        Set<List<Long>> expected = new HashSet<>();
        for (String first : new String[]{"The old lighthouse", "Morning markets"}) {
            // indexOf and lastIndexOf give the first and the repeated start of each block, so each
            // opening phrase must appear exactly twice in the input.
            expected.add(List.of((long) text.indexOf(first), (long) text.lastIndexOf(first)));
        }
        assertEquals(expected, starts);

        List<String> report = Files.readAllLines(Paths.get("out.txt"));
        // The summary is expected as the last line of the report.
        assertEquals("Total 2 groups found!", report.get(report.size() - 1));
    }

    @Test
    public void parseSentencesStripsStopWordsOnlyFromMatchingText() throws Exception {
        File file = File.createTempFile("sentences", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "The cat sat on the mat. A dog barked at the cat.".getBytes(StandardCharsets.UTF_8));
        // Fills Main.sentences with text for matching and Main.FullSentences with the sentences as
        // written, in the same order.
        Main.ParseSentences(file.getPath());
        // Small words such as The, on, the, A and at are removed, while the final full stop stays:
        // "The cat sat on the mat." becomes "cat sat mat.".
        assertEquals(List.of("cat sat mat.", "dog barked cat."), Main.sentences);
        assertEquals(List.of("The cat sat on the mat.", "A dog barked at the cat."), Main.FullSentences);
    }

    @Test
    public void trainedModelSplitsTwoSentences() throws Exception {
        // Training writes en-sent-custom.bin to the working directory, and the same relative path
        // is read back below.
        Main.trainSentDectectModel();
        try (FileInputStream in = new FileInputStream("en-sent-custom.bin")) {
            SentenceDetectorME detector = new SentenceDetectorME(new SentenceModel(in));
            assertEquals(2, detector.sentDetect("The lamp was bright. Ships sailed past at night.").length);
        }
    }
}
