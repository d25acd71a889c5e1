/*
 * Encodes the largest face of each of two pictures into a template, compares the two templates and
 * prints the score and whether it reaches the matcher's FMR10000 threshold. One detector and one
 * encoder serve both pictures.
 */
import eu.id3.face.DetectedFace;
import eu.id3.face.FaceDetector;
import eu.id3.face.FaceEncoder;
import eu.id3.face.FaceMatcher;
import eu.id3.face.FaceMatcherThreshold;
import eu.id3.face.FaceTemplate;
import eu.id3.face.Image;
import eu.id3.face.PixelFormat;

/**
 * Compares the faces of two pictures. After mvn compile, from the project's root, with the libraries that the
 * stand-ins use on the class path (README):
 * java -Djava.library.path=target/native -cp target/classes:$(cat target/classpath.txt) example/CompareFaces.java example/alice.png example/alice-2.png
 */
public class CompareFaces {

    public static void main(String[] args) {
        FaceDetector detector = new FaceDetector();
        FaceEncoder encoder = new FaceEncoder();
        FaceTemplate[] templates = new FaceTemplate[2];
        // Needs two picture paths in args; with fewer, args[i] throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 2; i++) {
            Image picture = Image.fromFile(args[i], PixelFormat.BGR_24_BITS);
            DetectedFace face = detector.detectFaces(picture).getLargestFace();
            templates[i] = encoder.createTemplate(picture, face);
        }
        int score = new FaceMatcher().compareTemplates(templates[0], templates[1]);
        // A score equal to the threshold counts as the same person.
        boolean same = score >= FaceMatcherThreshold.FMR10000.getValue();
        System.out.println("score " + score + (same ? ": the same person" : ": different people"));
    }
}
