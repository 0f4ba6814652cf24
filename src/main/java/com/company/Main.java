/*
 * Finds repeated passages in a text file: settings are read, the text is split into sentences with
 * OpenNLP, stop words are stripped, and a similarity matrix marks sentence pairs with similar
 * length and enough shared bigrams. Each marked pair (i, j) is then extended into two runs of
 * sentences, i..k and j..l, whose joined texts pass a Jaccard threshold, and each such pair is
 * stored as a Group in GroupsMap. The collected groups are combined, pruned and sorted through
 * Group's static methods and written to out.txt and out.json. ParseSentences must run before
 * BuildSimMatrix, since both the matrix and Group output read the static sentence lists.
 */
package com.company;

import info.debatty.java.stringsimilarity.Jaccard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import ngrams.Ngrams;

import opennlp.tools.sentdetect.SentenceDetectorME;
import opennlp.tools.sentdetect.SentenceModel;
import opennlp.tools.sentdetect.SentenceSampleStream;
import opennlp.tools.util.InputStreamFactory;
import opennlp.tools.util.MarkableFileInputStreamFactory;
import opennlp.tools.util.PlainTextByLineStream;
import opennlp.tools.util.Span;
import opennlp.tools.util.TrainingParameters;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Main {
    //settings variables
    static int MaxGroupSizeInSentences = 200;
    /**
     * Used twice: two sentences are compared only when the shorter is at least 1-0.34=0.66 of the
     * longer, and the second run may be at most 1.34 times as long as the first run.
     */
    static double MaxGroupSizeVariation = 0.34;
    /**
     * Share of bigrams the two sentences must have in common to be marked 1 in the matrix.
     */
    static double MinFirstLastSentencesSimilarityForGroup = 0.4;
    static double MinSimilarityForGroupBody = 0.7;
    static final String SettingsPath = "settings.ini";

    /**
     * These three lists are index-aligned: ParseSentences appends one entry to each for every
     * detected sentence.
     */
    public static ArrayList<String> sentences;//array of sentences without useless symbols
    public static ArrayList<String> FullSentences;//array of full sentences including useless symbols
    public static ArrayList<Span> FullSentencesIndexes;//array of sentences indexes in file
    //result found groups
    static ConcurrentHashMap<String, Group> GroupsMap = new ConcurrentHashMap<>();

    static String readFile(String path, Charset encoding) throws IOException
    {//чтение файла, возврат строки содержимого
        byte[] encoded = Files.readAllBytes(Paths.get(path));
        return new String(encoded, encoding);
    }

    /**
     * If settings.ini cannot be opened, the stack trace is printed and the defaults above stay; a
     * missing key makes the number parsing throw, which is not caught here but ends the run in
     * main's catch.
     */
    public static void InitProperties(){
        try (FileInputStream fis = new FileInputStream(SettingsPath)) {
            Properties prop = new Properties();
            prop.load(fis);

            MaxGroupSizeInSentences=Integer.valueOf(prop.getProperty("MaxGroupSizeInSentences"));
            MaxGroupSizeVariation=Double.valueOf(prop.getProperty("MaxGroupSizeVariation"));
            MinFirstLastSentencesSimilarityForGroup=Double.valueOf(prop.getProperty("MinFirstLastSentencesSimilarityForGroup"));
            MinSimilarityForGroupBody=Double.valueOf(prop.getProperty("MinSimilarityForGroupBody"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        System.out.println("Let's the magic begins...");
        try {
            InitProperties();//init settings
            long startTime = System.currentTimeMillis();
            ParseSentences(args[0]);//parsing sentences
            int[][] matrix = BuildSimMatrix();//building similarity matrix
            long endTime = System.currentTimeMillis();
            long duration = (endTime - startTime);
            System.out.println("Dup matrix calculated after "+duration/1000+" seconds!");

            //parallel compute using n2
            IntStream.range(0, sentences.size()).parallel().forEach(i-> {
                Jaccard jcc = new Jaccard();
                for (int j = i + 1; j < sentences.size(); j++) {//for each first sentence find duplicates
                    if (matrix[i][j]==1){//if at least two sentences with i and j indexes seem dublicates
                        int l=j+1;
                        // The first run i..k ends before j so the runs do not overlap, and is
                        // capped at MaxGroupSizeInSentences; l is not reset per k, so the scan for
                        // the second run's end continues from where the previous k stopped.
                        for (int k=i+1;k<j && k-i<MaxGroupSizeInSentences;k++) {//for verbatim copy (without modification)
                            for (; l < sentences.size(); l++) {
                                // With i=10, j=50: for k=11 the limit is 1.34, so l=51 is checked
                                // and at l=52 the scan stops with l=52; for k=12 the limit is
                                // 2.68, so l=52 is checked and at l=53 it stops and l becomes 53.
                                if (l-j>(1+MaxGroupSizeVariation)*(k-i)){
                                    l=j+k-i+1;
                                    break;
                                }
                                // matrix is filled only above the diagonal, and here k<j<l always
                                // holds, so the read is in the filled half.
                                if (matrix[k][l]==1){
                                    double sim=jcc.similarity(combineStrings(sentences,i,k),combineStrings(sentences,j,l));//Jaccard comparison could be replaced by any string metric
                                    if (sim>=MinSimilarityForGroupBody){
                                        Group gr1 = new Group();
                                        gr1.AddRange(i, k);
                                        gr1.AddRange(j, l);
                                        if (!GroupsMap.containsKey(gr1.GetHashGroup())) {
                                            GroupsMap.put(gr1.GetHashGroup(), gr1);
                                        }
                                        // After a match l moves past the found end, so the next k
                                        // looks for a longer second run.
                                        l++;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            });
            ArrayList<Group> GroupsFound = new ArrayList<>(GroupsMap.values());//converting to list

            //removing duplicates and combining groups
            GroupsFound = Group.RemoveDuplicates(Group.CombineGroups(GroupsFound));
            //sorting
            Group.SortBySentencesCount(GroupsFound);

            //building text output
            StringBuilder sb = new StringBuilder();
            for (Group gr :
                    GroupsFound) {
                sb.append(gr.toStringBuilder());
            }
            sb.append("Total "+GroupsFound.size()+" groups found!");
            //printing to file out.txt
            try (PrintWriter out = new PrintWriter("out.txt")) {
                out.println(sb);
            }
            //printing to json file out.json
            JSONObject JG = new JSONObject();
            JSONArray JGroups = new JSONArray();
            for (int i=0;i<GroupsFound.size();i++){
                JSONObject JGroup = new JSONObject();
                JGroup.put("group_id",i+1);
                JGroup.put("dublicates",GroupsFound.get(i).toJSONArray());
                JGroups.add(JGroup);
                // With no groups found, the groups key is never put and out.json holds an empty
                // object.
                JG.put("groups",JGroups);
            }
            try (PrintWriter jsonOut = new PrintWriter("out.json")) {
                JG.writeJSONString(jsonOut);
            }

            endTime = System.currentTimeMillis();
            duration = (endTime - startTime);
            System.out.println("Found "+GroupsFound.size()+" groups.");
            System.out.println("Finished after "+duration/1000+" seconds!");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //String stream concatenation
    static String combineStrings(ArrayList<String> strs,int beg,int end){
        // Joins entries beg..end inclusive with single spaces; when end is less than beg only
        // strs[beg] is returned.
        StringBuilder res = new StringBuilder(strs.get(beg));
        for (int i=beg+1;i<=end;i++){
            res.append(" ");
            res.append(strs.get(i));
        }
        return res.toString();
    }

    //Building sim matrix using bigrams as characteristic vectors for two sentences
    // and the share of common bigrams instead of Levinstein dist (too expensive)
    public static int[][] BuildSimMatrix(){
        // Only cells with j>i are written; each row is handled by one thread, so threads write
        // disjoint rows.
        int[][] matrix = new int[sentences.size()][sentences.size()];
        HashSet<String>[] ngrams = new HashSet[sentences.size()];

        //pre-compute bigrams for each sentence
        IntStream.range(0, sentences.size()).parallel()
                .forEach(i->{
                    // Each slot is written by exactly one index in the parallel loop; an empty set
                    // later keeps that sentence from being marked similar to anything.
                    ngrams[i] = new HashSet<>(Ngrams.ngrams(Ngrams.sanitiseToWords(sentences.get(i)),2));
                });

        IntStream.range(0,sentences.size()).parallel()
            .forEach(i-> {
                // One group per row collects (i,i) and every matching (j,j), and is put into
                // GroupsMap under a key from sentence i's text alone.
                Group gr = new Group();
                for (int j = i+1; j < sentences.size(); j++) {
                    matrix[i][j] = 0;
                    // For lengths 60 and 100 the ratio is 0.6, below 0.66, so the pair stays 0
                    // without comparing bigrams.
                    if ((float)Math.min(sentences.get(i).length(),sentences.get(j).length())/Math.max(sentences.get(i).length(),sentences.get(j).length())
                            >=1-MaxGroupSizeVariation) {//compare bigrams if sizes are pretty similar
                        if (ngrams[i].size() > 0 && ngrams[j].size() > 0) {
                            Set<String> intersection = new HashSet<String>(ngrams[i]);//use the copy constructor
                            intersection.retainAll(ngrams[j]);
                            // Meeting the threshold for either set is enough: with 10 and 20
                            // bigrams and 4 shared, 4 ≥ 0.4×10 marks the pair.
                            if (intersection.size() >= MinFirstLastSentencesSimilarityForGroup * ngrams[i].size()
                                    || intersection.size() >= MinFirstLastSentencesSimilarityForGroup * ngrams[j].size()) {
                                matrix[i][j] = 1;
                                gr.AddRange(i, i);
                                gr.AddRange(j, j);
                            }
                        }
                    }
                    if (gr.GetHashGroup()!="") {
                        GroupsMap.put(gr.GetHashGroup(), gr);
                    }
                }
            });
        return matrix;
    }

    public static void ParseSentences(String filePath) throws IOException {
        SentenceModel model;
        try (InputStream is = new FileInputStream("en-sent.bin")) {//using openNLP sentence model
            model = new SentenceModel(is);
        }
        // Runs of two or more '=' or '-' are removed before detection, so span offsets refer to
        // this shortened text, not to positions in the file.
        String instring = readFile(filePath,StandardCharsets.UTF_8).replaceAll("={2,}|-{2,}","");//rude hack for fast text parsing
        // Each line of the stop word file becomes one alternative; line endings other than a bare
        // newline are left inside the alternatives.
        String StopWords = readFile("stop_word.txt",StandardCharsets.UTF_8).replaceAll("\n","|");
        SentenceDetectorME sdetector = new SentenceDetectorME(model);
        sentences = new ArrayList<>();
        FullSentences = new ArrayList<>();
        FullSentencesIndexes = new ArrayList<>();
        // Each line of stop_word.txt becomes one regex alternative, unquoted, so stop words are
        // read as regex. \d+\. matches numbering such as "12."; it stands as its own alternative
        // only when the joined list ends with |. A match ends where no word character follows.
        Pattern swPattern = Pattern.compile("\\b(?:"+StopWords+"\\d+\\.)(?!\\w)\\s*",Pattern.CASE_INSENSITIVE);
        // Each span yields a cleaned sentence, its full text and its offsets, appended at the same
        // index in the three lists.
        Span spans[] = sdetector.sentPosDetect(instring);
        for (Span span: spans  ) {
            String s = instring.substring(span.getStart(),span.getEnd());
            Matcher swMatcher = swPattern.matcher(s);
            sentences.add(swMatcher.replaceAll(""));
            FullSentences.add(s);
            FullSentencesIndexes.add(span);
        }
    }
    //using for custom training
    public static void trainSentDectectModel() throws IOException {
        // Trains from a file with one sentence per line, saves the model to en-sent-custom.bin and
        // prints how it splits a test string; ParseSentences loads en-sent.bin, not this output
        // file.
        InputStreamFactory in = new MarkableFileInputStreamFactory(new File("trainingDataSentences.txt"));
        TrainingParameters mlParams = new TrainingParameters();//manual settings
        mlParams.put("Iterations",Integer.toString(35));
        mlParams.put("Cutoff",Integer.toString(5));
        SentenceModel sentdetectModel;
        try (SentenceSampleStream samples = new SentenceSampleStream( new PlainTextByLineStream(in, StandardCharsets.UTF_8))) {
            sentdetectModel = SentenceDetectorME.train("en", samples, true, null,  mlParams);
        }

        File outFile = new File("en-sent-custom.bin");
        try (FileOutputStream outFileStream = new FileOutputStream (outFile)) {
            sentdetectModel.serialize(outFileStream);
        }

        SentenceDetectorME sentDetector = new SentenceDetectorME(sentdetectModel);
        String testString = "Sugar is sweet. That doesn't mean its good.";
        System.out.println("\nTest String: " + testString);

        String sents[] = sentDetector.sentDetect(testString);

        //loop through the array of extracted sentences
        System.out.println("---------Sentences Detected by the SentenceDetector ME class using the generated model-------");
        for (int i = 0; i < sents.length; i++) {
            System.out.println("Sentence " + (i+1) + " : " + sents[i]);
        }

    }
}
