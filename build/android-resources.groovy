// The shared resource step of every module with an Android manifest (plain Maven, no Android SDK), run by
// gmavenplus at generate-sources, after shared/recipe/aar.groovy:
//  1. every resolved dependency of type aar: unzip to target/aars/<g>.<a>/, then point the Maven artifact at
//     its classes.jar and give it a "jar-like" handler, so compiler and surefire put it on their classpaths;
//  2. aapt: link the module's own res first, then the res of every project module it depends on (and those
//     named in android.extra.res), then every AAR's res; R.java for the module's package and, with
//     --extra-packages, for every other package linked, into target/generated-sources/r (a source root),
//     and the APK target/resources.ap_;
//  3. write com/android/tools/test_config.properties and robolectric.properties for Robolectric.
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def p = project.properties
File target = new File(project.build.directory)
File aarRoot = new File(target, 'aars')
File root = project.basedir.parentFile

def packageOf = { File manifest -> (manifest.text =~ /package\s*=\s*"([^"]+)"/)[0][1] }

def classesHandler = new DefaultArtifactHandler('aar')
classesHandler.extension = 'aar'
classesHandler.language = 'java'
classesHandler.addedToClasspath = true

List<File> resDirs = []
List<String> packages = []
File ownRes = new File(p['android.res'])
if (ownRes.isDirectory()) resDirs << ownRes

// project modules: a module's folder is its artifactId, beside this one
project.artifacts.findAll { it.groupId == project.groupId }.each { a ->
  File res = new File(root, "${a.artifactId}/src/main/res")
  if (res.isDirectory()) resDirs << res
  File manifest = new File(root, "${a.artifactId}/src/main/AndroidManifest.xml")
  if (manifest.isFile()) packages << packageOf(manifest)
}
p['android.extra.res']?.split(',')*.trim()?.findAll { it }?.each { resDirs << new File(it).canonicalFile }

project.artifacts.findAll { it.type == 'aar' }.each { a ->
  File dir = new File(aarRoot, "${a.groupId}.${a.artifactId}")
  if (!dir.isDirectory() || dir.lastModified() < a.file.lastModified()) {
    dir.deleteDir()
    new ZipFile(a.file).withCloseable { zf ->
      zf.entries().each { e ->
        if (e.directory) return
        File out = new File(dir, e.name)
        out.parentFile.mkdirs()
        out.withOutputStream { os -> os << zf.getInputStream(e) }
      }
    }
  }
  // AARs built by AAPT2 may write <id name="x"/> in values.xml, which aapt1 rejects
  if (new File(dir, 'res').isDirectory()) new File(dir, 'res').eachFileRecurse { f ->
    if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
      String t = f.text
      String t2 = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
      if (t2 != t) f.text = t2
    }
  }
  File classes = new File(dir, 'classes.jar')
  if (classes.isFile()) {
    a.file = classes
    a.artifactHandler = classesHandler
  }
  // only compile-scope AARs take part in resource linking (test AARs such as androidx.test:monitor have none)
  File res = new File(dir, 'res')
  if (a.scope in ['compile', 'provided', 'runtime'] && res.isDirectory() && res.list().length > 0) {
    resDirs << res
    packages << packageOf(new File(dir, 'AndroidManifest.xml'))
  }
}

String pkg = packageOf(new File(p['android.manifest']))
packages = packages.unique() - pkg
File rDir = new File(target, 'generated-sources/r')
File apk = new File(target, 'resources.ap_')
rDir.mkdirs()
def cmd = [p['aapt'], 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
           '-M', p['android.manifest'], '-I', p['android.framework.res'], '-J', rDir.path, '-F', apk.path]
resDirs.unique().each { cmd += ['-S', it.path] }
if (packages) cmd += ['--extra-packages', packages.join(':')]
apk.delete()
def proc = new ProcessBuilder(cmd.collect { it.toString() }).redirectErrorStream(true).start()
String out = proc.inputStream.text
int rc = proc.waitFor()
if (rc != 0 || !apk.isFile()) {   // aapt exits 0 even when it cannot write -F
  throw new org.apache.maven.plugin.MojoFailureException("aapt failed (rc=$rc):\n$out\n" + cmd.join(' '))
}
if (out.trim()) log.info(out.trim())
project.addCompileSourceRoot(rDir.path)

File testClasses = new File(project.build.testOutputDirectory)
File cfg = new File(testClasses, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """android_merged_manifest=${p['android.manifest']}
android_resource_apk=${apk.path}
android_custom_package=${pkg}
"""
new File(testClasses, 'robolectric.properties').text = "sdk=${p['robolectric.sdk']}\n"
log.info("android: linked ${resDirs.size()} res dirs, R for ${pkg} and ${packages}")
